/*
 * Lets the user pick a notebook from a list, either to return the choice or to move items into it.
 * Intent extras choose the mode: "isEdit" sends the chosen id back through setResult, "more" moves
 * a given list of ids, and otherwise one BaseDataInfo is moved. With "from" set to "collect",
 * favorite notebooks are listed instead. The list loads asynchronously into two parallel id and
 * name lists, and MyAdapter highlights the row at pos; tapping a row updates bookId and pos.
 * Saving compares the choice with the starting notebook and moves data only when it changed.
 */
package com.weldario.app.note.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weldario.app.note.R;
import com.weldario.app.unit.YinjiApplication;
import com.weldario.app.unit.compoment.NightModeToggle;
import com.weldario.mark.common.base.BaseActivity;
import com.weldario.mark.common.net.ICallBack;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.model.entity.BaseDataInfo;
import com.weldario.mark.model.entity.FavoriteInfo;
import com.weldario.mark.model.entity.NoteBookInfo;
import com.weldario.mark.model.entity.NoteDataInfo;
import com.weldario.mark.model.manager.NotebookManager;

import java.util.ArrayList;

public class InfoAddNoteBookActivity extends BaseActivity implements View.OnClickListener {

    private ListView lv_notebook_name;

    private TextView tv_notebook_save;

    private TextView tv_new;

    private TextView tv_title;

    private RelativeLayout rl_add_new_notebook;

    private BaseDataInfo mDataInfo;

    /**
     * Index of the highlighted row in noteBookNamesID, or -1 when none; set from bookId when the
     * list arrives and by row taps.
     */
    private int pos = -1;

    /**
     * Id of the currently chosen notebook, or "" when none is chosen.
     */
    private String bookId = "";
    /**
     * Starting notebook id, set only in edit mode, so the save check can tell whether the choice
     * changed.
     */
    private String oldBookId = "";

    public static final int GET_ALL_NOTEBOOK = 1002;

    public static final int GET_NOOTBOOK_ID = 1001;

    /**
     * Static flag other screens can set; the next onResume reloads the notebook list once and
     * clears it.
     */
    public static boolean should_get_date_from_resume;

    private boolean isFromCollect;

    /**
     * noteBookNamesID and noteBookNames are parallel: the same index holds one notebook's id and
     * name, and both are rebuilt together.
     */
    private ArrayList<String> noteBookNamesID = new ArrayList<>();

    private ArrayList<String> noteBookNames = new ArrayList<>();

    /**
     * Written as a side effect of MyAdapter.getView when it draws the highlighted row, so it holds
     * the name of the selected notebook only after that row has been drawn.
     */
    private String curretName = "";

    private boolean isEdit = false; //判断是位移动还是修改

    private boolean more = false; // 多个的批量移动

    private ProgressDialog mTaskDialog;

    /**
     * In batch mode it holds the ids from the intent; in single mode save replaces its contents
     * with the one item's id.
     */
    private ArrayList<String> ids = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(NightModeToggle.getCurrentSystemTheme());
        setContentView(R.layout.act_add_note_book);

        isEdit = this.getIntent().getBooleanExtra("isEdit", false);
        String from = getIntent().getStringExtra("from");
        if ("collect".equals(from)) {
            isFromCollect = true;
        }
        if (isEdit) {
            bookId = this.getIntent().getStringExtra("bookId");
            oldBookId = bookId;
        } else {
            more = this.getIntent().getBooleanExtra("more", false);
            if (more) {
                ids.addAll(this.getIntent().getStringArrayListExtra("ids"));
                bookId = this.getIntent().getStringExtra("bookId");
                // A missing batch notebook id becomes "", which saveNotebook treats as nothing
                // chosen and simply closes.
                if (bookId == null) {
                    bookId = "";
                }
            } else {
                mDataInfo = (BaseDataInfo) this.getIntent().getSerializableExtra("basedatainfo"); // 得到一个数据
                // The starting notebook comes from the item's own notebookId; items of other types
                // leave bookId as "".
                if (mDataInfo instanceof NoteDataInfo) {
                    bookId = ((NoteDataInfo) mDataInfo).notebookId;
                } else if (mDataInfo instanceof FavoriteInfo) {
                    bookId = ((FavoriteInfo) mDataInfo).notebookId;
                }
            }
        }

        initView();
        initData();
        initListener();
    }

    private void initView() {
        findViewById(R.id.tv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        lv_notebook_name = (ListView) findViewById(R.id.lv_notebook_name);
        tv_notebook_save = (TextView) findViewById(R.id.tv_notebook_save);
        tv_new = (TextView) findViewById(R.id.tv_new);
        tv_title = (TextView) findViewById(R.id.tv_title);
        rl_add_new_notebook = (RelativeLayout) findViewById(R.id.rl_add_new_notebook);

    }

    private void initData() {
        String type = "";
        if (isFromCollect) {
            tv_new.setText(getResources().getString(R.string.title_new_add_favorite));
            tv_title.setText(getResources().getString(R.string.notebook_collection));
            type = "favorite";
        }
        // type "" asks for ordinary notebooks and "favorite" for favorite ones; on failure the
        // current list stays as it is.
        NotebookManager.asyncGetNotebookListNew(type, new ICallBack() {
            @Override
            public void onSuccess(Object... args) {
                sendMainHandlerMessage(GET_ALL_NOTEBOOK, args[0]);
            }

            @Override
            public void onFailed(Object... args) {

            }
        });
    }

    private void initListener() {
        tv_notebook_save.setOnClickListener(this);
        rl_add_new_notebook.setOnClickListener(this);

    }

    private void save() {
        if (isEdit) {
            Intent intent = new Intent();
            intent.putExtra("bookId", bookId);
            // In edit mode nothing is moved: the chosen id is returned in the "bookId" extra with
            // GET_NOOTBOOK_ID as the result code.
            setResult(GET_NOOTBOOK_ID, intent);
            finish();
        } else {
            // 显示 一个正在移动的框框
            showLoadDialog();
            if (!more) {
                // In single mode the batch call is reused with a one-element list holding the
                // item's id.
                ids.clear();
                ids.add(mDataInfo.dataId);
                NoteViewFragmentActivity.SHOULD_GET_NOTE_AGIN = true;
            }
            NotebookManager.asyncMoveDataToNotebookBatch(ids, bookId, new ICallBack() {
                @Override
                public void onSuccess(Object... args) {
                    dismissLoadDialog();
                    // On success the toast names the target notebook from curretName, and the
                    // static flags make the note, collection and notebook screens reload.
                    CommUtils.showToast(getResources().getString(R.string.move_note_to_notebook, curretName));
                    YinjiApplication.should_load_note_again = true;
                    YinjiApplication.should_load_collect_again = true;
                    YinjiApplication.should_load_note_book_again = true;
                    finish();
                }

                @Override
                public void onFailed(Object... args) {
                    dismissLoadDialog();
                    CommUtils.showToast(getResources().getString(R.string.moved_failure));
                }
            });
        }
    }

    private void showLoadDialog() {
        mTaskDialog = new ProgressDialog(this);
        // A new dialog is made on each call; back can cancel it but a touch outside cannot.
        mTaskDialog.setCancelable(true);
        mTaskDialog.setCanceledOnTouchOutside(false);
        mTaskDialog.setMessage(getResources().getString(R.string.moving));
        mTaskDialog.show();
    }

    private void dismissLoadDialog() {
        if (mTaskDialog != null && mTaskDialog.isShowing()) {
            mTaskDialog.dismiss();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (should_get_date_from_resume) {
            initData();
            should_get_date_from_resume = false;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 110 comes from the new-notebook row; the returned "notebookId" becomes the
        // selection, and the reload that follows highlights it once the list arrives. resultCode
        // is not checked, only that data is present.
        if (requestCode == 110 && data != null) {
            bookId = data.getStringExtra("notebookId");
            initView();
            initData();
            initListener();
        }
    }

    @Override
    protected void processMainHandleMessage(Message msg) {
        super.processMainHandleMessage(msg);
        if (msg.what == GET_ALL_NOTEBOOK) {
            noteBookNamesID.clear();
            noteBookNames.clear();
            ArrayList<NoteBookInfo> list = (ArrayList<NoteBookInfo>) msg.obj;
            for (NoteBookInfo book : list) {
                String dataId = book.dataId;
                // Notebooks with a null or empty id are skipped, which keeps the id and name lists
                // at the same indexes.
                if (dataId != null && !dataId.equals("")) {
                    noteBookNamesID.add(dataId);
                    noteBookNames.add(book.bookname);
                }
            }
            // pos changes only when bookId is found; for example, ids [a, b, c] with bookId "b"
            // give pos 1, while an unknown id leaves pos as it was.
            if (noteBookNamesID.contains(bookId)) {
                pos = noteBookNamesID.indexOf(bookId);
            }
            MyAdapter myAdapter = new MyAdapter(InfoAddNoteBookActivity.this, noteBookNamesID);
            lv_notebook_name.setAdapter(myAdapter);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_notebook_save) {
                if (isEdit) {
                    // In edit mode the choice is returned only when a notebook name has been drawn
                    // as selected and the id differs from the starting one; otherwise the screen
                    // just closes.
                    if (curretName != null && curretName.length() > 0 && !bookId.equals(oldBookId)) {// 只有在curretName不为空且bookId和原来不相等时才移动
                        save();
                    }else{
                        finish();
                    }
                } else {
                    // The item's original notebook id is passed along for the change check; batch
                    // mode has no item and passes "".
                    if (mDataInfo instanceof NoteDataInfo) {
                        String oldId = ((NoteDataInfo) mDataInfo).notebookId;
                        saveNotebook(oldId);
                    } else if (mDataInfo instanceof FavoriteInfo) {
                        String oldId = ((FavoriteInfo) mDataInfo).notebookId;
                        saveNotebook(oldId);
                    } else {
                        saveNotebook("");
                    }
                }
        } else if (id == R.id.rl_add_new_notebook) {
                Intent intent = new Intent(this, NotebookActivity.class);
                if (isFromCollect) {
                    intent.putExtra("nType", "favorite");
                } else {
                    intent.putExtra("nType", "");
                }
                intent.putExtra("isNew", true);
                startActivityForResult(intent, 110);
        }

    }

    private void saveNotebook(String oldId) {
        if (mDataInfo == null || oldId == null || bookId == null) {
           // Batch mode: a non-empty chosen id starts the move and an empty one just closes. Any
           // other null among item, original id or chosen id shows the failure toast and closes.
           if(mDataInfo == null&&more&&bookId != null){
                if (!bookId.isEmpty()) {
                    save();
                }else{
                    finish();
                }
            }else{
                CommUtils.showToast(getResources().getString(R.string.moved_failure));
                finish();
            }
        } else {
            // For a single item, a note in notebook x moved to y is saved, while choosing x again
            // just closes.
            if (!oldId.equals(bookId)) {
                save();
            } else {
                finish();
            }
        }
    }

    /**
     * List adapter over the notebook ids; row text is read from the outer noteBookNames at the
     * same position, so both lists must stay aligned.
     */
    private class MyAdapter extends BaseAdapter {

        private ArrayList<String> mDatas;

        private Activity mContent;

        MyAdapter(Activity activity, ArrayList<String> list) {
            mContent = activity;
            // The list is kept by reference, so it is the same noteBookNamesID that
            // processMainHandleMessage rebuilds.
            mDatas = list;
        }

        @Override
        public int getCount() {
            return mDatas.size();
        }

        @Override
        public Object getItem(int i) {
            return mDatas.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View v = null;
            ViewHolder holder;
            // A recycled row reuses its ViewHolder from the tag instead of inflating the layout
            // and looking up its views again.
            if (convertView == null) {
                holder = new ViewHolder();
                v = LayoutInflater.from(mContent).inflate(R.layout.item_note_book_name, null);
                holder.name = (TextView) v.findViewById(R.id.tv_note_book_name);
                holder.tag = (ImageView) v.findViewById(R.id.iv_tag);
                v.setTag(holder);
            } else {
                v = convertView;
                holder = (ViewHolder) convertView.getTag();
            }
            holder.name.setText(noteBookNames.get(position));
            if (pos == position) {
                holder.tag.setVisibility(View.VISIBLE);
                holder.name.setTextColor(getResources().getColor(R.color.template_selected_text_color));
                curretName = noteBookNames.get(position);
            } else {
                holder.tag.setVisibility(View.INVISIBLE);
                holder.name.setTextColor(getResources().getColor(R.color.template_text_color));
            }
            // The listener is set again on every bind so it captures this position; the tap
            // records the id and index, then redraws so the highlight and curretName move to the
            // tapped row.
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    bookId = mDatas.get(position);
                    pos = position;
                    notifyDataSetChanged();

                }
            });
            return v;
        }

        class ViewHolder {
            TextView name;
            ImageView tag;
        }
    }


}
