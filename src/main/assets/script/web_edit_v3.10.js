/*
 * Editor of template notes (zss_editor). The page's #zss_editor_title is the title and
 * #zss_editor_content the body; the app drives zss_editor.* and the page answers through the
 * objects the app registers: getHtml.showSourceAllData(html, title, flag),
 * getHtmlChangeTemplate.getHtmlChangeTemplate(html, title), GetHtmlPageData (countAllData,
 * saveTitleOnBlur, getTouchFocusObj), getConfig.getConfig(items), changePic.changePic(src),
 * playAudio.playAudio(path), stopAudio.stopAudio(); in viewing pages also
 * LookBigPic.lookBigPic(src, all) and ClickScreen.clickScreen().
 * The formatting calls act on the editable field that holds the caret, so theme pages use them too.
 * With window.yinji_browse set the body is shown read-only.
 */
(function () {
    var ed = window.zss_editor = {};
    var range = null;
    var playing = null;

    function $(id) { return document.getElementById(id); }
    function content() { return $('zss_editor_content') || $('cj_editor_content'); }
    function title() { return $('zss_editor_title'); }
    function clean(v) { return v === undefined || v === null || v === 'null' || v === 'undefined' ? '' : String(v); }
    function attr(v) { return clean(v).replace(/&/g, '&amp;').replace(/"/g, '&quot;').replace(/</g, '&lt;'); }
    function text(v) { return clean(v).replace(/&/g, '&amp;').replace(/</g, '&lt;').replace(/>/g, '&gt;').replace(/\n/g, '<br>'); }
    function isPicture(img) { return !/(^|\s)(yinji_emoji|play_audio)(\s|$)/.test(img.className); }

    function editableOf(node) {
        for (; node; node = node.parentNode) {
            if (node.nodeType === 1 && node.isContentEditable && !(node.parentNode && node.parentNode.isContentEditable)) return node;
        }
        return null;
    }

    function field() {
        return (range && editableOf(range.startContainer)) || editableOf(document.activeElement) || content();
    }

    document.addEventListener('selectionchange', function () {
        var s = window.getSelection();
        if (s.rangeCount && editableOf(s.getRangeAt(0).startContainer)) range = s.getRangeAt(0).cloneRange();
    });

    function caretToEnd(el) {
        var r = document.createRange();
        r.selectNodeContents(el);
        r.collapse(false);
        var s = window.getSelection();
        s.removeAllRanges();
        s.addRange(r);
        range = r.cloneRange();
    }

    function same(a, b) {
        return a.startContainer === b.startContainer && a.startOffset === b.startOffset
            && a.endContainer === b.endContainer && a.endOffset === b.endOffset;
    }

    function restore() {
        var el = field();
        if (!el) return;
        var s = window.getSelection();
        if (document.activeElement === el && range && s.rangeCount && same(s.getRangeAt(0), range)) return;
        el.focus();
        if (range && editableOf(range.startContainer) === el) {
            s.removeAllRanges();
            s.addRange(range);
        } else {
            caretToEnd(el);
        }
    }

    function exec(cmd, value) {
        restore();
        document.execCommand('styleWithCSS', false, false);
        document.execCommand(cmd, false, value === undefined ? null : value);
        ed.prepareInsert();
        changed();
    }

    function insertHtml(html) {
        restore();
        document.execCommand('insertHTML', false, html);
        ed.prepareInsert();
        changed();
    }

    /** The block (direct child of the field) that holds the caret, made into a <p> when it is bare text. */
    function block() {
        restore();
        var el = field(), node = range ? range.startContainer : null;
        while (node && node.parentNode !== el) node = node.parentNode;
        if (!node || node.nodeType !== 1) {
            document.execCommand('formatBlock', false, 'p');
            node = window.getSelection().rangeCount ? window.getSelection().getRangeAt(0).startContainer : null;
            while (node && node.parentNode !== el) node = node.parentNode;
        }
        return node && node.nodeType === 1 ? node : null;
    }

    var countTimer = null;
    function changed() {
        clearTimeout(countTimer);
        countTimer = setTimeout(ed.countAll, 300);
    }

    /** "characters,pictures,recordings" of an element. */
    ed.counts = function (el) {
        if (!el) return '0,0,0';
        var imgs = el.getElementsByTagName('img'), pics = 0, records = 0;
        for (var i = 0; i < imgs.length; i++) {
            if (/play_audio/.test(imgs[i].className)) records++;
            else if (isPicture(imgs[i])) pics++;
        }
        var chars = (el.innerText || el.textContent || '').replace(/\s/g, '').length;
        return chars + ',' + pics + ',' + records;
    };

    ed.prepareInsert = function () {
        var s = window.getSelection();
        if (s.rangeCount && editableOf(s.getRangeAt(0).startContainer)) range = s.getRangeAt(0).cloneRange();
    };
    ed.undo = function () { exec('undo'); };
    ed.redo = function () { exec('redo'); };
    ed.setBold = function () { exec('bold'); };
    ed.setItalic = function () { exec('italic'); };
    ed.setUnderline = function () { exec('underline'); };
    ed.setStrikeThrough = function () { exec('strikeThrough'); };
    ed.setJustifyLeft = function () { exec('justifyLeft'); };
    ed.setJustifyCenter = function () { exec('justifyCenter'); };
    ed.setJustifyRight = function () { exec('justifyRight'); };
    ed.setTextColor = function (color) { exec('foreColor', color); };
    ed.setBackgroundColor = function (color) { exec('hiliteColor', color); };
    ed.insertFontSize = function (size) { exec('fontSize', size); };
    ed.insertText = function (t) { restore(); document.execCommand('insertText', false, clean(t)); ed.prepareInsert(); changed(); };
    ed.insertEmojiImage = function (src) { insertHtml('<img class="yinji_emoji" src="' + attr(src) + '">'); };
    ed.insertImage = function (src) { insertHtml('<div class="yinji_pic"><img src="' + attr(src) + '"></div><div><br></div>'); };
    ed.insertVideoImage = function (voice, unused, words) {
        var html = '';
        if (clean(voice)) html += '<img class="play_audio" src="' + attr(window.img_play_audio) + '" audiosrc="' + attr(voice) + '">';
        insertHtml(html + text(words));
    };

    /** Font of the whole note ("def" or empty: the page's own font). */
    ed.setFontFaMily = function (family) {
        var f = clean(family), value = f && f !== 'def' ? '"' + f + '", sans-serif' : '';
        var els = [content(), title()];
        for (var i = 0; i < els.length; i++) if (els[i]) els[i].style.fontFamily = value;
    };

    ed.setParagraphStyle = function (style) { var b = block(); if (b) b.style.cssText += ';' + clean(style); changed(); };
    ed.setLetterSpacing = function (value) { var b = block(); if (b) b.style.letterSpacing = clean(value); };
    ed.setLineHeight = function (value) { var b = block(); if (b) b.style.lineHeight = clean(value); };
    ed.setParagraphClass = function (cls) { var b = block(); if (b) b.classList.toggle(clean(cls)); };

    /** Editing: (placeholder, title, ...); viewing: (title, state, top bar height). */
    ed.init_title = function (first, second) {
        var t = title();
        if (!t) return;
        if (window.yinji_browse) {
            t.value = clean(first);
            t.style.display = t.value ? '' : 'none';
        } else {
            t.placeholder = clean(first);
            t.value = clean(second);
        }
    };

    ed.getEditorConfig = function () {
        if (window.getConfig) getConfig.getConfig(document.body.getAttribute('data-editor-config') || 'voice,font,pic,template,emoj');
        if (window.GetHtmlPageData) GetHtmlPageData.getTouchFocusObj(document.activeElement === title() ? 'title' : 'diary_content');
    };

    function html() { return content() ? content().innerHTML : ''; }
    function titleValue() { return title() ? title().value : ''; }

    ed.getHTML = function () { if (window.getHtml) getHtml.showSourceAllData(html(), titleValue(), 'sync'); };
    ed.getAndroidAllData = function (flag) { if (window.getHtml) getHtml.showSourceAllData(html(), titleValue(), clean(flag)); };
    ed.getHTMLAndroid = function () {
        if (window.getHtmlChangeTemplate) getHtmlChangeTemplate.getHtmlChangeTemplate(html(), titleValue());
    };

    ed.setHTML = function (h) {
        if (!content()) return;
        content().innerHTML = clean(h);
        ed.countAll();
    };
    ed.focusEditor = function () {
        var el = content();
        if (!el || !el.isContentEditable) return;
        el.focus();
        caretToEnd(el);
    };
    ed.scrollToEnd = function () { window.scrollTo(0, document.body.scrollHeight); };
    ed.countAll = function () { if (window.GetHtmlPageData) GetHtmlPageData.countAllData(ed.counts(content())); };

    /** Puts a cropped picture in place of the one it was cut from. */
    ed.img_tool_reload = function (oldSrc, newSrc) {
        var imgs = document.getElementsByTagName('img');
        for (var i = 0; i < imgs.length; i++) if (imgs[i].getAttribute('src') === oldSrc) imgs[i].setAttribute('src', newSrc);
        hideTool();
        changed();
    };

    ed.stopvideo = function () {
        if (playing) playing.classList.remove('yinji_playing');
        playing = null;
    };

    function toggleAudio(img) {
        if (playing === img) {
            if (window.stopAudio) stopAudio.stopAudio();
            ed.stopvideo();
            return;
        }
        ed.stopvideo();
        playing = img;
        img.classList.add('yinji_playing');
        if (window.playAudio) playAudio.playAudio(img.getAttribute('audiosrc'));
    }

    var tool = null;
    function hideTool() { if (tool && tool.parentNode) tool.parentNode.removeChild(tool); tool = null; }

    /** Delete and cut buttons over a tapped picture. */
    function showTool(img) {
        hideTool();
        tool = document.createElement('div');
        tool.className = 'yinji_img_tool';
        var box = img.getBoundingClientRect();
        tool.style.top = (box.top + window.pageYOffset + 4) + 'px';
        tool.style.left = (box.right + window.pageXOffset - 76) + 'px';
        var del = document.createElement('img'), cut = document.createElement('img');
        del.src = window.img_btn_delete || '';
        del.className = 'yinji_tool_delete';
        cut.src = window.img_btn_cut || '';
        cut.className = 'yinji_tool_cut';
        del.onclick = function (e) {
            e.stopPropagation();
            var holder = img.parentNode && img.parentNode.className === 'yinji_pic' ? img.parentNode : img;
            holder.parentNode.removeChild(holder);
            hideTool();
            changed();
        };
        cut.onclick = function (e) {
            e.stopPropagation();
            hideTool();
            if (window.changePic) changePic.changePic(img.getAttribute('src'));
        };
        tool.appendChild(del);
        tool.appendChild(cut);
        document.body.appendChild(tool);
    }

    /** Editing: taps on pictures show their tools, taps on recordings play them. */
    ed.edit = function (el) {
        el.contentEditable = 'true';
        el.addEventListener('click', function (e) {
            var t = e.target;
            if (t.tagName === 'IMG' && /play_audio/.test(t.className)) toggleAudio(t);
            else if (t.tagName === 'IMG' && isPicture(t)) showTool(t);
            else hideTool();
        });
        el.addEventListener('input', changed);
        el.addEventListener('focus', function () {
            if (window.GetHtmlPageData) GetHtmlPageData.getTouchFocusObj('diary_content');
        });
    };

    /** Viewing: taps open pictures large, play recordings, or go to the app. */
    ed.browse = function (el) {
        el.addEventListener('click', function (e) {
            var t = e.target;
            if (t.tagName === 'IMG' && /play_audio/.test(t.className)) {
                toggleAudio(t);
            } else if (t.tagName === 'IMG' && isPicture(t)) {
                var all = [], imgs = el.getElementsByTagName('img');
                for (var i = 0; i < imgs.length; i++) if (isPicture(imgs[i])) all.push(imgs[i].getAttribute('src'));
                if (window.LookBigPic) LookBigPic.lookBigPic(t.getAttribute('src'), all.join(','));
            } else if (window.ClickScreen) {
                ClickScreen.clickScreen();
            }
        });
    };

    var body = $('zss_editor_content');
    if (body && window.yinji_browse) {
        ed.browse(body);
        if (title()) {
            title().readOnly = true;
            if (!title().value) title().style.display = 'none';
        }
    } else if (body) {
        ed.edit(body);
        var t = title();
        if (t) {
            t.addEventListener('focus', function () {
                if (window.GetHtmlPageData) GetHtmlPageData.getTouchFocusObj('title');
            });
            t.addEventListener('blur', function () {
                if (window.GetHtmlPageData) GetHtmlPageData.saveTitleOnBlur(t.value);
            });
        }
    }
})();
