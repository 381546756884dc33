/*
 * Theme notes (cj_editor). A theme page's #cj_editor_content holds fields marked data-key and
 * data-type: "title" (the note's title), "text" (editable text), "image" (a picture slot,
 * data-aspect-x / data-aspect-y give its shape), "date" (a time, in ms) and "list" (a picture
 * story: picture and caption items added by its .cj_add button). The note is stored as JSON:
 * {"yinji_title": ..., "yinji_describe": ..., key: {"type", "attachment", "value"}}.
 * js/editPage.js of a template calls cj_editor.edit(), js/browsedPage.js cj_editor.browse().
 * Bridges: getHtmlJson.getHtmlJson(json), getHtmlChangeTemplate.getHtmlChangeTemplate(json, theme),
 * GetHtmlPageData.countAllData(counts), selectPic.selectPic(x, y), cropPic.cropPic(src, x, y),
 * HideBottom.hideBottom(), EditTime.editTime(tag, ms). Text formatting is the note editor's
 * (web_edit_v3.10.js, loaded here as zss_editor).
 */
document.write('<script src="' + document.currentScript.src.replace(/[^\/]*$/, 'web_edit_v3.10.js') + '"><\/script>');
(function () {
    var cj = window.cj_editor = {};
    var initList = [];
    var pending = null;
    var pendingDate = null;
    var editing = false;

    function root() { return document.getElementById('cj_editor_content') || document.body; }
    function fields(type) { return root().querySelectorAll(type ? '[data-type="' + type + '"]' : '[data-key]'); }
    function clean(v) { return v === undefined || v === null || v === 'null' || v === 'undefined' ? '' : String(v); }
    function imgOf(slot) { return slot.tagName === 'IMG' ? slot : slot.getElementsByTagName('img')[0]; }
    function two(n) { return (n < 10 ? '0' : '') + n; }

    function showDate(el, ms) {
        var d = new Date(parseInt(ms, 10));
        if (isNaN(d.getTime())) return;
        el.setAttribute('data-value', String(d.getTime()));
        el.textContent = d.getFullYear() + '-' + two(d.getMonth() + 1) + '-' + two(d.getDate()) + ' ' + two(d.getHours()) + ':' + two(d.getMinutes());
    }

    /** Adds a picture and caption item to a story list. */
    function addItem(list, src) {
        var prefix = list.getAttribute('data-key'), n = list.querySelectorAll('.cj_item').length + 1;
        while (root().querySelector('[data-key="' + prefix + '_pic_' + n + '"]')) n++;
        var item = document.createElement('div');
        item.className = 'cj_item';
        item.innerHTML = '<div class="cj_item_pic" data-type="image" data-key="' + prefix + '_pic_' + n + '"><img></div>'
            + '<div class="cj_item_text" data-type="text" data-key="' + prefix + '_text_' + n + '"></div>';
        imgOf(item.firstChild).setAttribute('src', clean(src));
        var add = list.querySelector('.cj_add');
        list.insertBefore(item, add);
        if (editing) item.lastChild.contentEditable = 'true';
        return item;
    }

    cj.setInitList = function (paths) {
        initList = clean(paths) ? clean(paths).split(',') : [];
    };

    cj.init = function (json) {
        var data = {};
        try { data = clean(json) ? JSON.parse(json) : {}; } catch (e) { data = {}; }
        var lists = fields('list');
        for (var l = 0; l < lists.length; l++) {
            var prefix = lists[l].getAttribute('data-key');
            for (var key in data) {
                if (new RegExp('^' + prefix + '_pic_\\d+$').test(key) && !root().querySelector('[data-key="' + key + '"]')) addItem(lists[l], '');
            }
            if (!clean(json)) for (var p = 0; p < initList.length; p++) addItem(lists[l], initList[p]);
        }
        var all = fields();
        for (var i = 0; i < all.length; i++) {
            var el = all[i], k = el.getAttribute('data-key'), type = el.getAttribute('data-type');
            var value = k === 'yinji_title' ? data.yinji_title : (data[k] && data[k].value);
            if (value === undefined) continue;
            if (type === 'title' && el.tagName === 'INPUT') el.value = clean(value);
            else if (type === 'title') el.textContent = clean(value);
            else if (type === 'text') el.innerHTML = clean(value);
            else if (type === 'image') imgOf(el).setAttribute('src', clean(value));
            else if (type === 'date') showDate(el, value);
        }
        cj.countAll();
    };

    function collect() {
        var data = {}, describe = '', all = fields();
        for (var i = 0; i < all.length; i++) {
            var el = all[i], k = el.getAttribute('data-key'), type = el.getAttribute('data-type');
            if (type === 'title') {
                data.yinji_title = el.tagName === 'INPUT' ? el.value : el.textContent;
            } else if (type === 'text') {
                data[k] = {type: 'text', attachment: false, value: el.innerHTML};
                if (!describe) describe = (el.innerText || el.textContent || '').replace(/\s+/g, ' ').trim().substring(0, 100);
            } else if (type === 'image') {
                data[k] = {type: 'image', attachment: true, value: imgOf(el).getAttribute('src') || ''};
            } else if (type === 'date') {
                data[k] = {type: 'date', attachment: false, value: el.getAttribute('data-value') || ''};
            }
        }
        data.yinji_describe = describe;
        return JSON.stringify(data);
    }

    cj.getHTML = function (mode, change) {
        var json = collect();
        if (change) {
            if (window.getHtmlChangeTemplate) getHtmlChangeTemplate.getHtmlChangeTemplate(json, window.yinji_theme || '');
        } else if (window.getHtmlJson) {
            getHtmlJson.getHtmlJson(json);
        }
    };

    /** Characters of the text fields, pictures put in, recordings. */
    cj.countAll = function () {
        var texts = fields('text'), chars = 0, records = 0, pics = 0, imgs = root().getElementsByTagName('img');
        for (var i = 0; i < texts.length; i++) {
            var counts = zss_editor.counts(texts[i]).split(',');
            chars += parseInt(counts[0], 10);
            records += parseInt(counts[2], 10);
        }
        for (var j = 0; j < imgs.length; j++) {
            if (!/yinji_emoji|play_audio/.test(imgs[j].className) && /^file:/.test(imgs[j].getAttribute('src') || '')) pics++;
        }
        if (window.GetHtmlPageData) GetHtmlPageData.countAllData(chars + ',' + pics + ',' + records);
    };

    /** A picked (and cropped) picture for the slot being filled; a comma list adds story items. */
    cj.img_tool_reload = function (src) {
        var list = fields('list')[0];
        if (list && (pending === null || pending === list)) {
            var paths = clean(src).split(',');
            for (var i = 0; i < paths.length; i++) if (paths[i]) addItem(list, paths[i]);
        } else if (pending) {
            imgOf(pending).setAttribute('src', clean(src));
        }
        pending = null;
        cj.countAll();
    };

    cj.img_tool_clear_newpic = function () { pending = null; };

    cj.setDate = function (ms) {
        var dates = pendingDate ? [pendingDate] : fields('date');
        for (var i = 0; i < dates.length; i++) showDate(dates[i], ms);
        pendingDate = null;
    };

    cj.edit = function () {
        editing = true;
        var texts = fields('text'), titles = fields('title');
        for (var i = 0; i < texts.length; i++) texts[i].contentEditable = 'true';
        for (var j = 0; j < titles.length; j++) if (titles[j].tagName !== 'INPUT') titles[j].contentEditable = 'true';
        root().addEventListener('input', function () { cj.countAll(); });
        root().addEventListener('click', function (e) {
            var t = e.target, slot = t.closest ? t.closest('[data-type="image"], [data-type="date"], .cj_add') : null;
            if (!slot) return;
            if (window.HideBottom) HideBottom.hideBottom();
            if (slot.classList.contains('cj_add')) {
                pending = slot.parentNode;
                if (window.selectPic) selectPic.selectPic('0', '0');
            } else if (slot.getAttribute('data-type') === 'date') {
                pendingDate = slot;
                if (window.EditTime) EditTime.editTime('', parseInt(slot.getAttribute('data-value') || Date.now(), 10));
            } else {
                pending = slot;
                var x = slot.getAttribute('data-aspect-x') || '0', y = slot.getAttribute('data-aspect-y') || '0';
                var src = imgOf(slot).getAttribute('src') || '';
                if (/^file:/.test(src)) { if (window.cropPic) cropPic.cropPic(src, x, y); }
                else if (window.selectPic) selectPic.selectPic(x, y);
            }
        });
    };

    cj.browse = function () {
        var adds = root().querySelectorAll('.cj_add');
        for (var i = 0; i < adds.length; i++) adds[i].style.display = 'none';
        var titles = fields('title');
        for (var j = 0; j < titles.length; j++) titles[j].readOnly = true;
        zss_editor.browse(root());
    };
})();
