// Shared by the battery health pages: shows the results JSON a __fdt* function gives, every
// module with its cells and thermistors, as nested tables.
function showResults(json, target) {
    var results = JSON.parse(json || "{}");
    document.getElementById(target).appendChild(render(results));
    return results;
}

function render(value) {
    if (value === null || typeof value !== "object") {
        return document.createTextNode(value === null ? "" : String(value));
    }
    var table = document.createElement("table");
    table.border = 1;
    Object.keys(value).forEach(function (key) {
        var row = table.insertRow();
        row.insertCell().appendChild(document.createTextNode(key));
        row.insertCell().appendChild(render(value[key]));
    });
    return table;
}
