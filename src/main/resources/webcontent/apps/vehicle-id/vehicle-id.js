// Shared script of the vehicle ID pages. Java calls the __fdt* handlers below; the page calls the
// browser functions Java registers (__fdtVehicleIdReadVin, __fdtVehicleIdSelectVehicle, ...).
var remoteDiag = false;

function $(id) { return document.getElementById(id); }

function parse(json) { return json ? JSON.parse(json) : null; }

function readVin() {
    $("status").textContent = "Reading VIN...";
    __fdtVehicleIdReadVin();
}

function selectVin(vin, isPreviousVin) {
    vin = vin.trim().toUpperCase();
    if (!/^[A-HJ-NPR-Z0-9]{17}$/.test(vin)) {
        $("status").textContent = "Invalid VIN: 17 letters and digits, without I, O or Q.";
        return;
    }
    $("status").textContent = "Identifying " + vin + "...";
    __fdtVehicleIdSelectVehicle(vin, isPreviousVin, false, remoteDiag);
}

function refreshTable() {
    var vehicles = parse(__fdtVehicleIdGetPreviousVins()) || [];
    vehicles.sort(function (a, b) { return b.lastAccessedMs - a.lastAccessedMs; });
    var body = $("previous");
    body.innerHTML = "";
    vehicles.forEach(function (v) {
        var row = body.insertRow();
        row.insertCell().textContent = v.vin;
        row.insertCell().textContent = v.modelYear;
        row.insertCell().textContent = v.lastAccessed;
        row.insertCell().textContent = v.user;
        row.insertCell().textContent = v.rdReadiness ? "Ready" : "";
        var del = document.createElement("button");
        del.textContent = "Delete";
        del.onclick = function (e) { e.stopPropagation(); __fdtDeletePreviousVins(JSON.stringify([v.vin])); };
        row.insertCell().appendChild(del);
        row.onclick = function () { selectVin(v.vin, true); };
    });
}

function __fdtVehicleIdVinResultHandler(result) {
    if (result.errorCode === 0) {
        $("vin").value = result.vin;
        selectVin(result.vin, false);
    } else {
        $("status").textContent = result.errorUserMessage || "The VIN could not be read.";
    }
}

function __fdtVehicleIdSelectVehicleHandler(progress) {
    if (progress.errorCode !== 0) {
        $("status").textContent = "Vehicle not identified: " + progress.errorMsg;
    } else if (progress.complete) {
        $("status").textContent = "Vehicle identified.";
        refreshTable();
    } else {
        $("status").textContent = progress.stageNetworkTestStarted ? "Reading the vehicle's modules..." : "Selecting vehicle...";
    }
}

function __fdtVehicleMismatch(mismatch) {
    $("status").textContent = mismatch.isVinMismatch ? "The connected vehicle has another VIN." : "";
}

function __fdtRefreshTable() { refreshTable(); }
function __fdtRefreshRdTable() { refreshTable(); }
function __fdtRefreshInPersonScreen() { $("status").textContent = ""; $("vin").value = ""; refreshTable(); }
function __fdtRefreshRdSceen() { __fdtRefreshInPersonScreen(); }
function __fdtRefreshRDIcon(ready) { refreshTable(); }
function __fdtConnectivityModeChangedHandler() { refreshTable(); }
function __fdtprintScreen() { window.print(); }

window.onload = function () {
    remoteDiag = document.body.getAttribute("data-remote") === "true";
    refreshTable();
    __fdtDisplayAnnouncement();
    if (typeof __fdtCoreBrowserContentReady === "function") {
        __fdtCoreBrowserContentReady();
    }
};
