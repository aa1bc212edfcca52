/*
 * Builds one image per entry of GetDrawable's parallel code and picture tables inside the faces
 * layout. Clicking an image inserts its code, already turned into an image span, at the target
 * field's cursor, then closes the dialog.
 */
package com.sylefen.manager.view;

import android.app.Dialog;
import android.content.Context;
import android.text.SpannableString;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.sylefen.manager.activity.R;
import com.sylefen.manager.util.GetDrawable;

/** The faces to pick from; a picked face's code goes into the text at the cursor, shown as its picture. */
public class FaceDialog extends Dialog {

	public FaceDialog(final Context context, int theme, final HeadStaticEditText target) {
		super(context, theme);
		setContentView(R.layout.face_dialog);
		setCanceledOnTouchOutside(true);
		LinearLayout faces = (LinearLayout) findViewById(R.id.faces);
		for (int i = 0; i < GetDrawable.FACE_CODES.length; i++) {
			final String code = GetDrawable.FACE_CODES[i];
			ImageView face = new ImageView(context);
			face.setImageResource(GetDrawable.FACE_IMAGES[i]);
			face.setContentDescription(code);
			face.setPadding(8, 8, 8, 8);
			face.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// getSelectionStart is -1 when the field has no selection, so Math.max puts
					// the face at the start instead of failing.
					target.getText().insert(Math.max(target.getSelectionStart(), 0),
							new GetDrawable().getDrawable(context, new SpannableString(code)));
					dismiss();
				}
			});
			faces.addView(face);
		}
	}
}
