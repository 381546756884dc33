package com.weldario.webeditor.toolbar;

/**
 * Toolbar contract of the web editor: each button hands its own view id to the listener.
 */
public interface ToolbarListener {
    void setToolbarListener(YjToolbarListener listener);

    interface YjToolbarListener {
        void showSelectPic(int action);

        void showSelectRecord(int action);

        void showSelectTemplate(int action);

        void showSelectEmoj(int action);

        void showSelectSizeAndColor(int action);

        void showBoardKey(int action);
    }
}
