// The map pages' shared script: no tiles, nothing fetched. Each vehicle is a dot placed by its
// coordinates within the bounds of all vehicles, coloured by the state code that
// GpsUtil.parseStatusImage(..., true) gives; the selected one's text shows with a Detail link that
// calls the Java bridge.
var vehicles = {};
var selected = null;
var loaded = false;
var STATE_COLORS = {0: '#2e9d3a', 1: '#808080', 2: '#f5a623', 3: '#d32f2f', 9: '#1e63d6', 10: '#6a1b9a'};

function isLoadMapSuc() { return loaded; }

function vehicle(id) {
    if (!vehicles[id]) vehicles[id] = {id: id, name: id, icon: 1, type: 1};
    return vehicles[id];
}

function insertVehicle(id) { vehicle(id); draw(); }
function setVehiName(id, name) { vehicle(id).name = name; draw(); }
function setVehiIcon(id, icon) { vehicle(id).icon = icon; }
function setVehiMenu(id, type, name, isLocationGps) { vehicle(id).type = type; vehicle(id).name = name; draw(); }

function updateVehicle(id, jingDu, weiDu, rotation, state, speed, time, text) {
    var v = vehicle(id);
    v.lng = parseFloat(jingDu); v.lat = parseFloat(weiDu);
    v.rotation = rotation; v.state = state; v.speed = speed; v.time = time; v.text = text;
    draw();
}

function selectVehicleEx(id) { if (vehicles[id]) { selected = id; draw(); } }

function deleteVehicle(id) {
    delete vehicles[id];
    if (selected === id) selected = null;
    draw();
}

function showDetail() { if (window.android && selected) window.android.showDetail(selected); }

function draw() {
    var map = document.getElementById('map');
    if (!map) return;
    var placed = [], minLat = 90, maxLat = -90, minLng = 180, maxLng = -180;
    for (var id in vehicles) {
        var v = vehicles[id];
        if (isNaN(v.lat) || v.lat === undefined) continue;
        placed.push(v);
        minLat = Math.min(minLat, v.lat); maxLat = Math.max(maxLat, v.lat);
        minLng = Math.min(minLng, v.lng); maxLng = Math.max(maxLng, v.lng);
    }
    map.innerHTML = '';
    // Room for the labels on the right and the popup below.
    var w = map.clientWidth - 100, h = map.clientHeight - 130;
    placed.forEach(function (v) {
        var dot = document.createElement('div');
        dot.className = 'dot' + (v.id === selected ? ' selected' : '');
        dot.title = v.name;
        dot.style.background = STATE_COLORS[v.state] || '#000';
        dot.style.left = (20 + (maxLng > minLng ? (v.lng - minLng) / (maxLng - minLng) : 0.5) * w) + 'px';
        dot.style.top = (20 + (maxLat > minLat ? (maxLat - v.lat) / (maxLat - minLat) : 0.5) * h) + 'px';
        dot.onclick = function () { selectVehicleEx(v.id); };
        var label = document.createElement('span');
        label.textContent = v.name;
        dot.appendChild(label);
        map.appendChild(dot);
    });
    var popup = document.getElementById('popup');
    var sel = vehicles[selected];
    popup.style.display = sel ? 'block' : 'none';
    if (sel) {
        popup.innerHTML = '<b></b><div></div><a href="javascript:showDetail()">Detail</a>';
        popup.firstChild.textContent = sel.name;
        popup.childNodes[1].innerHTML = sel.text || '';
    }
}

window.onload = function () { loaded = true; draw(); };
window.onresize = draw;
