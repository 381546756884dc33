package com.weldario.webeditor.compoment;

/** A theme editor host that limits how many pictures a note takes. */
public interface IWebTemplateEditor {
    int getMaxPicSize();
}
