/* Template pages: shows the note's time (yinji_js_timestamp, or yjreloadtime(ms)) in #zss_editor_time. */
function yjreloadtime(ms) {
    var el = document.getElementById('zss_editor_time'), d = new Date(parseInt(ms, 10));
    if (!el || isNaN(d.getTime())) return;
    function two(n) { return (n < 10 ? '0' : '') + n; }
    el.textContent = d.getFullYear() + '-' + two(d.getMonth() + 1) + '-' + two(d.getDate()) + ' ' + two(d.getHours()) + ':' + two(d.getMinutes());
}
if (window.yinji_js_timestamp) yjreloadtime(window.yinji_js_timestamp);
