package com.weldario.mark.yinjieditor.html;

/** Marks the text of one html paragraph (&lt;p&gt;) read by EditorHtml.fromHtml. */
public class PartSpan {
}
