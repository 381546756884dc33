/* Note to picture: jietubegin() readies the page for the screenshot (no caret, no tools, viewing only); jietuend() ends it. */
function jietubegin() {
    document.body.classList.add('yinji_screenshot');
    var editable = document.querySelectorAll('[contenteditable]');
    for (var i = 0; i < editable.length; i++) editable[i].removeAttribute('contenteditable');
}
function jietuend() {
    document.body.classList.remove('yinji_screenshot');
}
