/* Viewing a template note: the note editor's script (web_edit_v3.10.js) shows the body read-only. */
window.yinji_browse = true;
document.write('<script src="' + document.currentScript.src.replace(/[^\/]*$/, 'web_edit_v3.10.js') + '"><\/script>');
