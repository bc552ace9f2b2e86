package net.renvonia.cmsv6.view;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.widget.EditText;

import com.lanyuan.dvr.R;

import net.renvonia.cmsv6.AppTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AppTestSupport.RealTabHost.class, AppTestSupport.RealTabSpec.class,
		AppTestSupport.RealActivityGroup.class, AppTestSupport.RealTabActivity.class, AppTestSupport.NoSandbox.class})
public class LoginActivityTest {

	@Test
	public void opensWithSavedFields() {
		RuntimeEnvironment.getApplication().getSharedPreferences("com.babelstart.cmsv6", Context.MODE_PRIVATE).edit()
				.putString("account", "admin").putString("server", "host:8080").commit();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals("admin", ((EditText) login.findViewById(R.id.login_editview_account)).getText().toString());
		assertEquals("host:8080", ((EditText) login.findViewById(R.id.login_edittext_server)).getText().toString());
	}

	@Test
	public void logsInAndOpensSixTabs() throws Exception {
		MainActivity main = AppTestSupport.login("admin", "admin123");
		assertEquals(6, main.getTabHost().getTabWidget().getTabCount());
	}
}
