/*
 * Shows one image file and, on save, inserts it into picInfo through the content resolver as a
 * liked picture in category 1, then hands the new item to the ViewerCallback host. The edit boxes
 * get focus listeners, and titleHint and contentHint get length filters and watchers. save() reads
 * the texts from titleHint and contentHint.
 */
package com.tallalix.moodlockscreen.fragment;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.tallalix.moodlockscreen.R;
import com.tallalix.moodlockscreen.data.MagazineContract;
import com.tallalix.moodlockscreen.update.MagazineItem;

import java.io.File;

/**
 * Gives the user's own cropped picture a title (at most 15 characters) and a text (at most 50),
 * then saves it as a liked picture. The picture first shows with its texts as on the lock screen;
 * touching one opens the input boxes and the save button.
 */
public class FavoriteEditFragment extends BaseFragment {
	EditText titleEdit;
	EditText contentEdit;
	EditText titleHint;
	EditText contentHint;
	View editLayout;
	View hintLayout;
	private View saveButton;
	InputMethodManager inputMethodManager;
	private String imagePath;

	public static FavoriteEditFragment newInstance(String imagePath) {
		FavoriteEditFragment fragment = new FavoriteEditFragment();
		Bundle args = new Bundle();
		// Kept in the arguments so the path survives the fragment's recreation.
		args.putString("image_path", imagePath);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		imagePath = getArguments().getString("image_path");
		inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		View root = inflater.inflate(R.layout.fragment_favorite_edit, container, false);
		((ImageView) root.findViewById(R.id.imageView)).setImageBitmap(BitmapFactory.decodeFile(imagePath));
		editLayout = root.findViewById(R.id.edittext_Favorite);
		hintLayout = root.findViewById(R.id.editbutton_Favorite);
		titleEdit = (EditText) root.findViewById(R.id.edit_favorite_title);
		contentEdit = (EditText) root.findViewById(R.id.edit_favorite_content);
		titleHint = (EditText) root.findViewById(R.id.title);
		contentHint = (EditText) root.findViewById(R.id.content);
		saveButton = root.findViewById(R.id.edit_finish);
		titleEdit.setOnFocusChangeListener(new TitleFocusListener(this));
		contentEdit.setOnFocusChangeListener(new ContentFocusListener(this));
		titleHint.setFilters(new InputFilter[]{new TitleLengthFilter(this)});
		titleHint.addTextChangedListener(new TitleLengthWatcher(this));
		contentHint.setFilters(new InputFilter[]{new ContentLengthFilter(this)});
		contentHint.addTextChangedListener(new ContentLengthWatcher(this));
		saveButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				save();
			}
		});
		return root;
	}

	/**
	 * The input boxes are open: the picture can be saved.
	 */
	void showSaveButton() {
		saveButton.setVisibility(View.VISIBLE);
	}

	private void save() {
		File file = new File(imagePath);
		MagazineItem item = new MagazineItem();
		// Takes the name up to the first dot: "crop.1.jpg" gives "crop".
		item.setName(file.getName().substring(0, file.getName().indexOf(".")));
		item.setPath(imagePath);
		// The byte length as a decimal string, matching the TEXT column; a missing file gives 0.
		item.setSize(file.length() + "");
		item.setLiked(1);
		// An empty box falls back to the default string resource.
		item.setTitle(titleHint.getText().length() > 0 ? titleHint.getText().toString() : getString(R.string.default_title));
		item.setContent(contentHint.getText().length() > 0 ? contentHint.getText().toString() : getString(R.string.default_content));
		ContentValues values = new ContentValues();
		values.put("name", item.getName());
		values.put("mgznpath", item.getPath());
		values.put("mgznsize", item.getSize());
		// Only these columns are set. Width, height and removed take their table default of 0; the
		// other columns stay null.
		values.put("mgznislike", 1);
		values.put("mgzntitle", item.getTitle());
		values.put("mgzncontent", item.getContent());
		// The fixed category 1 also lists the picture under queryBySubscribeCode(context, 1),
		// besides the liked ones.
		values.put("mgzncategory", 1);
		// The provider's Uri ends in the new row id, which parseId reads and the int cast keeps.
		// The item then goes to the host, and ClassViewerFragmentActivity answers by popping its
		// back stack.
		item.setItemId((int) android.content.ContentUris.parseId(
				getActivity().getContentResolver().insert(MagazineContract.picInfoUri, values)));
		((ViewerCallback) getActivity()).onUpdateSelected(item);
	}
}
