/* Viewing a theme note: the theme editor's script (cj_editor); the template's js/browsedPage.js calls cj_editor.browse(). */
document.write('<script src="' + document.currentScript.src.replace(/[^\/]*$/, 'new_editer_5_2_5.js') + '"><\/script>');
