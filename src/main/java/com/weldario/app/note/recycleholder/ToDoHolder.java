package com.weldario.app.note.recycleholder;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import com.weldario.app.note.R;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.model.entity.BaseDataInfo;
import com.weldario.mark.model.entity.JsonDataInfo;

import java.util.ArrayList;
import java.util.HashMap;

public class ToDoHolder extends BaseHolder{
	TextView tv_todo_one;
	TextView tv_todo_two;
	TextView tv_todo_three;
	TextView tv_todo_four;
	TextView tv_no_data;

	public ToDoHolder(View itemView) {
		super(itemView);

		tv_todo_one = (TextView)itemView.findViewById(R.id.tv_todo_one);
		tv_todo_two = (TextView)itemView.findViewById(R.id.tv_todo_two);
		tv_todo_three = (TextView)itemView.findViewById(R.id.tv_todo_three);
		tv_todo_four = (TextView)itemView.findViewById(R.id.tv_todo_four);
		tv_no_data = (TextView)itemView.findViewById(R.id.tv_no_data);
	}

	@Override
	public void setDataToViewItem(BaseDataInfo note) {
		// Only JsonDataInfo notes get rows and a title; any other note falls through and only has
		// its date set below.
		if (note instanceof JsonDataInfo){
			JsonDataInfo pDataInfo = (JsonDataInfo)note;
			HashMap<String, Object> pData = pDataInfo.jsonDescription;
			ArrayList<HashMap<String, String>> todoList = null;
			if (pData.containsKey("TodoContent")){
				todoList = (ArrayList<HashMap<String, String>>)pData.get("TodoContent");
			}

			// A missing key or a null value becomes an empty list, so the loop does nothing and
			// the switch takes case 0, which shows tv_no_data.
			if (todoList == null){
				todoList = new ArrayList<>();
			}

			// Only four row views exist, so entries past index 3 are skipped. For example, a
			// 6-entry list fills all four rows and then takes the default case.
			for (int i = 0; i < todoList.size(); i++){
				HashMap<String, String> todoData = todoList.get(i);
				if (i == 0){
					setTodoList(todoData, tv_todo_one);
				}else if (i == 1){
					setTodoList(todoData, tv_todo_two);
				}else if (i == 2){
					setTodoList(todoData, tv_todo_three);
				}else if (i == 3){
					setTodoList(todoData, tv_todo_four);
				}
			}

			int todoSize = todoList.size();
			// Every case sets all five views explicitly, so a row bound earlier with a longer list
			// does not keep extra rows visible.
			switch (todoSize){
				case 0:
					tv_todo_one.setVisibility(View.GONE);
					tv_todo_two.setVisibility(View.GONE);
					tv_todo_three.setVisibility(View.GONE);
					tv_todo_four.setVisibility(View.GONE);
					tv_no_data.setVisibility(View.VISIBLE);
					break;
				case 1:
					tv_todo_one.setVisibility(View.VISIBLE);
					tv_todo_two.setVisibility(View.GONE);
					tv_todo_three.setVisibility(View.GONE);
					tv_todo_four.setVisibility(View.GONE);
					tv_no_data.setVisibility(View.GONE);
					break;
				case 2:
					tv_todo_one.setVisibility(View.VISIBLE);
					tv_todo_two.setVisibility(View.VISIBLE);
					tv_todo_three.setVisibility(View.GONE);
					tv_todo_four.setVisibility(View.GONE);
					tv_no_data.setVisibility(View.GONE);
					break;
				case 3:
					tv_todo_one.setVisibility(View.VISIBLE);
					tv_todo_two.setVisibility(View.VISIBLE);
					tv_todo_three.setVisibility(View.VISIBLE);
					tv_todo_four.setVisibility(View.GONE);
					tv_no_data.setVisibility(View.GONE);
					break;
				default:
					tv_todo_one.setVisibility(View.VISIBLE);
					tv_todo_two.setVisibility(View.VISIBLE);
					tv_todo_three.setVisibility(View.VISIBLE);
					tv_todo_four.setVisibility(View.VISIBLE);
					tv_no_data.setVisibility(View.GONE);
					break;
			}

			// The title is cleared when the key is absent, so text from an earlier binding of this
			// view does not remain.
			if (pData.containsKey("TodoTitle")){
				String value = (String)pData.get("TodoTitle");
				tv_title.setText(value);
			}else {
				tv_title.setText("");
			}
		}

		// date
		String showDate = CommUtils.paserTimeToYMD(note.createTime,mContent.getResources().getString(R.string.year_month_day));
		// showDate is createTime formatted with the year/month/day pattern from string resources;
		// this runs for every note type.
		tv_date.setText(showDate);

	}

	/**
	 * Only an "item_done" value of exactly "1" counts as done; any other value gets the not-done
	 * style. The row text always comes from "item_text".
	 */
	private void setTodoList(HashMap<String, String> todoData, TextView todo){
		if (todoData.get("item_done").equals("1")){
			setToDoListYes(todo);
		}else {
			setToDoListNo(todo);
		}
		todo.setText(todoData.get("item_text"));
	}

	/**
	 * The strike-through bit is OR-ed in, so other paint flags are kept. setCompoundDrawables
	 * draws only drawables that already have bounds, which is why the bounds are set to the icon's
	 * minimum size first.
	 */
	private void setToDoListYes(TextView todo){
		todo.getPaint().setFlags(todo.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		todo.setTextColor(Color.parseColor("#9CD771"));
		Drawable drawablePress= mContent.getResources().getDrawable(R.mipmap.mark_main_todo_item_press);
		drawablePress.setBounds(0,0,drawablePress.getMinimumWidth(),drawablePress.getMinimumHeight());
		todo.setCompoundDrawables(drawablePress, null, null, null);
	}

	private void setToDoListNo(TextView todo){
		// Only the strike-through bit is cleared with AND-NOT; without this, a row reused after
		// showing a done item would stay struck through.
		todo.getPaint().setFlags(todo.getPaint().getFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
		todo.setTextColor(Color.parseColor("#6D6C6C"));
		Drawable drawableNoPress= mContent.getResources().getDrawable(R.mipmap.mark_main_todo_item);
		drawableNoPress.setBounds(0,0,drawableNoPress.getMinimumWidth(),drawableNoPress.getMinimumHeight());
		todo.setCompoundDrawables(drawableNoPress, null, null, null);
	}
}
