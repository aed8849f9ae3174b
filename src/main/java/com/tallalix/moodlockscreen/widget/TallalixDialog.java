/*
 * The constructor copies every setting from the builder and creates a Handler. onCreate then
 * inflates the layout for the type, binds its views and wires list or button listeners; when no
 * title was given it hides the title and, for types 1 and 2, the divider as well. Button clicks
 * call the PreviewListener and then always dismiss the dialog. Back presses honor the cancelable
 * flag and notify the OutsideTouchListener before cancelling. Window setup adds a half-strength
 * dim and, on KitKat and newer, translucent system bars.
 */
package com.tallalix.moodlockscreen.widget;

import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.tallalix.moodlockscreen.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Translucent dialog built from TallalixDialog$Builder; dialogType picks the list, normal or
 * progress layout.
 */
public final class TallalixDialog extends Dialog implements android.view.View.OnClickListener {
	
	private int dialogType = 1;	// 0--list; 1--normal; 2--progress
	
	private String title;
	private String content;
	private String positiveText;
	private String negativeText;
	private List<DialogItem> items;		//内容列表
	private PreviewListener buttonListener;//positive 与negative 监听
	private int selectedIndex;	//选中位置
	ItemSelectListener dismissListener;
	
	private TextView titleView;
	private TextView contentView;
	private LinearLayout dividerLayout;
	private ListView listView;
	private Button positiveButton;
	private Button negativeButton;
	
	View container;
	
	Handler handler;
	
	SingleChoiceAdapter adapter;
	OutsideTouchListener cancelListener;
	/**
	 * These flags are kept alongside the values passed to super, so this class can read them;
	 * onBackPressed checks cancelable.
	 */
	boolean canceledOnTouchOutside = true;
	boolean cancelable = true;
	
	public TallalixDialog(TallalixDialog$Builder builder) {
		
		//样式
		super(builder.context, android.R.style.Theme_Translucent_NoTitleBar);
		//获取word
		title = builder.title;
		content = builder.content;
		positiveText = builder.positiveText;
		negativeText = builder.negativeText;
		buttonListener = builder.buttonListener;
		dialogType = builder.type;
		dismissListener = builder.dismissListener;
		//判断item是否为空, 不为空时根据数组获取list, 否则使用list
		if(builder.items != null) {
			// An items array from the builder takes precedence: each name becomes a DialogItem,
			// and selectedIndex then indexes that list. Otherwise the builder's itemList is used
			// as is.
			items = new ArrayList<DialogItem>();
			for(int i = 0; i < builder.items.length; i++) {
				DialogItem item = new DialogItem();
				item.setName(builder.items[i]);
				items.add(item);
			}
		} else items = builder.itemList;
		selectedIndex = builder.selectedIndex;
		//获取主线程
		handler = new Handler();
	}

	public final void setCancelListener(OutsideTouchListener cancelListener) {
		
		this.cancelListener = cancelListener;
	}
	@Override
	public void onBackPressed() {
		// With cancelable false, back is swallowed entirely. Otherwise the listener is notified
		// before the dialog is cancelled.
		if(cancelable) {
			
			if (cancelListener != null) {
				
				cancelListener.onOutsideTouch();
			}
			super.onBackPressed();
		}
	}

	@Override
	public void onClick(View view) {		
		// Positive starts the preview and negative stops it. Every click reaching here, including
		// ids not listed, dismisses the dialog.
		switch (view.getId()) {
		case R.id.positive:
			if (this.buttonListener !=null) {
				buttonListener.onPreviewStart();
			}
			
			break;
		case R.id.negative:
			if (this.buttonListener !=null) {
				buttonListener.onPreviewStop();
			}
			break;
		default:
			break;
		}
		
		dismiss();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//设置视图
		switch (dialogType) {
		// Each layout supplies its own views, so only those are looked up; fields for the other
		// types stay null.
		case 0:
			setContentView(R.layout.dialog_list);
			titleView = (TextView) findViewById(R.id.title);
			listView = (ListView) findViewById(R.id.contentList);
			break;
		case 1:
			setContentView(R.layout.dialog_normal);
			titleView = (TextView) findViewById(R.id.title);
			contentView = (TextView) findViewById(R.id.content);
			positiveButton = (Button) findViewById(R.id.positive);
			negativeButton = (Button) findViewById(R.id.negative);
			dividerLayout = (LinearLayout) findViewById(R.id.titleDivider);
			
			break;
		case 2:
			setContentView(R.layout.dialog_progress);
			titleView = (TextView) findViewById(R.id.title);
			contentView = (TextView) findViewById(R.id.content);
			dividerLayout = (LinearLayout) findViewById(R.id.titleDivider);
			break;

		default:
			break;
		}
		
		//获取container
		container = findViewById(R.id.dialogContainer);
		
		//判断title设置
		if(title != null) {
			titleView.setText(title);
		} else {
			titleView.setVisibility(View.GONE);
		}
		
		//判断listView设置
		switch (dialogType) {
		case 0:
			adapter = new SingleChoiceAdapter(items, selectedIndex);
			listView.setItemsCanFocus(false);
			adapter.setOnSelectListener(new DialogChoiceListener(this, (byte) 0));
			listView.setAdapter(adapter);
			break;
		case 1:
			//positive与negative设置
			contentView.setText(content);
			// A missing text hides its button and the split between the two buttons, so a single
			// remaining button stands alone.
			if(positiveText != null) {
				
				positiveButton.setText(positiveText);
			} else {
				positiveButton.setVisibility(View.GONE);
				findViewById(R.id.positiveNegativeSplit).setVisibility(View.GONE);
			}
			if(negativeText != null) {
				
				negativeButton.setText(negativeText);
			} else {
				negativeButton.setVisibility(View.GONE);
				findViewById(R.id.positiveNegativeSplit).setVisibility(View.GONE);
			}
			// Without a title, the divider and the container's first child are hidden as well.
			if (title == null) {
				dividerLayout.setVisibility(View.GONE);
				((ViewGroup)container).getChildAt(0).setVisibility(View.GONE);
			}
			break;
		case 2:
			contentView.setText(content);
			if (title == null) {
				dividerLayout.setVisibility(View.GONE);
				((ViewGroup)container).getChildAt(0).setVisibility(View.GONE);
			}
			break;
		default:
			break;
		}
		
		//判断是否设置item监听器
		if(dialogType == 0) {
			// List dialogs take item clicks and normal dialogs take button clicks; progress
			// dialogs get no click handlers of their own.
			if(listView != null) {
				listView.setOnItemClickListener(new DialogItemClickListener(this, (byte) 0));
			}
		} else if (dialogType == 1) {
			positiveButton.setOnClickListener(this);
			negativeButton.setOnClickListener(this);
		}
		
		// Touches on the decor view go to OutsideTouchDismissListener, and the area behind the
		// dialog is dimmed to half strength.
		getWindow().getDecorView().setOnTouchListener(new OutsideTouchDismissListener(this, (byte) 0));
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		getWindow().getAttributes().dimAmount = 0.5f;
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		}
	}
	
	@Override
	public void setCancelable(boolean flag) {
		// Stored here as well as in super, so onBackPressed can check it.
		cancelable = flag;
		super.setCancelable(flag);
	}

	@Override
	public void setCanceledOnTouchOutside(boolean cancel) {
		// Stored alongside super's own copy of the setting.
		canceledOnTouchOutside = cancel;
		super.setCanceledOnTouchOutside(cancel);
	}
}
