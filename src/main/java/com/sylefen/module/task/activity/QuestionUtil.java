/*
 * Builds the views for a lesson's exam questions: one inflated block per question holding a type
 * icon, a numbered title and a CustomGroup of option TextViews, plus an answer-and-analysis block
 * when results are being checked. setExamQuestion loops over a TaskNode's questions and calls
 * createQuestion for each, which fills options through createOpts2, addOption and setOptionState.
 * Option letters come from getHumanSingleAnswer and are painted onto each option's left bitmap by
 * drawTextAtBitmap. While the group is checkable, taps write the choice back into each Option's
 * user-selected flag through the view's tag, so the Question objects carry the user's answers.
 */
package com.sylefen.module.task.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint.Align;
import android.graphics.Paint.FontMetricsInt;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.sylefen.manager.activity.R;
import com.sylefen.module.task.entity.Option;
import com.sylefen.module.task.entity.Question;
import com.sylefen.module.task.entity.TaskNode;
import com.sylefen.module.task.util.CommonUtils;
import com.sylefen.module.task.view.CustomGroup;

public class QuestionUtil {

    public QuestionUtil() {}

    public void setExamQuestion(Context ctx, View v, TaskNode taskNode,
            boolean checkError, int pageId) {
        // One holder is shared by every question built in this call, so after the loop its fields
        // point at the last answer block created.
        ViewHolder holder = new ViewHolder();

        LinearLayout questionList = (LinearLayout) v
                .findViewById(R.id.exam_question_list);
        // Without an exam_question_list in v nothing is built; otherwise every question of the
        // node is appended in list order, all sharing one LayoutParams with a 15dp bottom margin.
        if (questionList != null) {
            LayoutParams params = new LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT);
            params.setMargins(0, 0, 0, CommonUtils.dp2px(ctx, 15));

            for (int i = 0; i < taskNode.getContent().getQuestionList()
                    .size(); i ++) {
                createQuestion(ctx, taskNode, checkError, holder,
                        questionList, params, pageId, i);
            }
        }
    }

    public void createQuestion(Context ctx, TaskNode taskNode,
            boolean checkError, ViewHolder holder, LinearLayout questionList,
            LayoutParams params, int pageId, int i) {
        Question q = taskNode.getContent().getQuestionList().get(i);
        View v = LayoutInflater.from(ctx).inflate(
                R.layout.task_exam_question, null);

        ImageView imageView = (ImageView) v.findViewById(R.id.exam_type);
        int resId = getImgTypeId(q.getType());
        imageView.setImageResource(resId);

        TextView tvTitle = (TextView) v.findViewById(R.id.exam_title);
        // The number is computed as an int before the separator is appended, so pageId 1 and i 0
        // give 1 * 2 + 1 = 3 and the title reads "3、" followed by the question title.
        tvTitle.setText(pageId * 2 + (i + 1) + "、" + q.getTitle());

        // createOpts2 fills the option group and also returns the letters of the correct options,
        // such as "AC", which the answer block below displays.
        String answer = createOpts2(ctx, v, q, checkError);
        questionList.addView(v, params);

        // In checking mode a second view with the correct letters and q.getAnalysis() is added
        // directly after the question; the holder fields are overwritten for each question.
        if (checkError) {
            View v2 = LayoutInflater.from(ctx).inflate(
                    R.layout.task_lesson_answer_view, null);

            holder.tvAnswer = (TextView) v2.findViewById(R.id.exam_answer);
            holder.tvAnswerParse = (TextView) v2
                    .findViewById(R.id.exam_answer_parse);

            holder.tvAnswer.setText(answer);
            holder.tvAnswerParse.setText(q.getAnalysis());

            questionList.addView(v2, params);
        }
    }

    /**
     * Type 2 and type 3 get their own title icons; type 1 and any other value fall back to
     * rush_title01.
     */
    private int getImgTypeId(int type) {
        int resId = R.drawable.rush_title01;
        switch (type) {
            case 2:
                resId = R.drawable.rush_title02;
                break;
            case 3:
                resId = R.drawable.rush_title03;
                break;
            case 1:
                resId = R.drawable.rush_title01;
                break;
        }

        return resId;
    }

    /**
     * Only type 2 is treated as multiple choice; every other type, including unknown values, is
     * single choice.
     */
    public boolean isSingleSelection(int type) {
        boolean isSingle = true;
        switch (type) {
            case 2:
                isSingle = false;
                break;
        }
        return isSingle;
    }
    
    public String createOpts2(Context ctx, View v, Question q,
            boolean checkError) {
        // The group's single- or multi-choice mode is set before any option is added, because the
        // click handlers read that mode.
        final CustomGroup optsRoot = (CustomGroup) v
                .findViewById(R.id.group);
        boolean singleSelection = isSingleSelection(q.getType());
        optsRoot.setRadioButton(singleSelection);

        // Options are labelled A, B, C... by position, and the label of each option whose
        // isSelected flag is set is appended, so marks on options 0 and 2 give "AC"; with no
        // marked option the result stays empty.
        String answer = "";
        for (int i = 0; i < q.getOptions().size(); i ++) {
            Option option = q.getOptions().get(i);
            String leftText = "" + getHumanSingleAnswer(i);
            if (option.isSelected()) {
                answer += leftText;
            }
            addOption(ctx, optsRoot, leftText, i, option, checkError);
        }

        return answer;
    }

    /**
     * Converts a zero-based index to a letter by char arithmetic: 0 gives 'A', 2 gives 'C'.
     */
    public char getHumanSingleAnswer(int i) {
        final char start = 'A';

        return (char) (start + i);
    }

    public void addOption(Context ctx, final CustomGroup optsRoot,
            final String leftText, int index, Option option, boolean checkError) {
        final TextView tv = new TextView(ctx);
        tv.setGravity(Gravity.CENTER_VERTICAL);

        LayoutParams params = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        params.leftMargin = 8;
        params.rightMargin = 8;

        setOptionState(ctx, optsRoot, leftText, option, checkError, tv);

        // Inserting at index keeps the group's child order equal to the option order, which the
        // single-choice click handler relies on when it relabels child j with letter j.
        optsRoot.addView(tv, index, params);
    }

    public void setOptionState(final Context ctx, final CustomGroup optsRoot,
            final String leftText, Option option, boolean checkError,
            final TextView tv) {
        // rightId stays -1 unless checking mode finds the correct option or a wrongly chosen one;
        // with -1 the right-hand drawable stays null.
        int rightId = -1;
        String textColor = "#8b8b8b";
        if (checkError) {
            // In checking mode the group is made non-checkable, so no click listener is attached
            // further down and result views never react to taps.
            optsRoot.setCheckAble(false);

            // The correct option gets the right icon and its own colour, an option the user chose
            // that is not correct gets the wrong icon and another colour, and every other option
            // keeps the default colour.
            if (option.isSelected()) {
                rightId = R.drawable.rush_icon_right;
                textColor = "#31af05";
            } else if (option.isUserSelected() && !option.isSelected()) {
                rightId = R.drawable.rush_icon_wrong;
                textColor = "#f65d2c";
            }
        }

        int leftId;
        // The left background and the view's selected state both follow the user's choice;
        // drawTextAtBitmap reads tv.isSelected() to pick the letter colour.
        if (option.isUserSelected()) {
            leftId = R.drawable.rush_learn_bg_abc02;
            tv.setSelected(true);
        } else {
            leftId = R.drawable.rush_learn_bg_abc01;
            tv.setSelected(false);
        }

        Drawable right = null;
        if (rightId != -1) {
            right = ctx.getResources().getDrawable(rightId);
            right.setBounds(0, 0, right.getMinimumWidth(),
                    right.getMinimumHeight());
        }

        Bitmap b = BitmapFactory.decodeResource(ctx.getResources(), leftId);
        // Only a one-character label is painted onto the background; an empty or longer label
        // leaves the plain bitmap.
        if (!TextUtils.isEmpty(leftText) && leftText.length() == 1) {
            b = drawTextAtBitmap(ctx, b, leftText, tv.isSelected());
        }
        BitmapDrawable left = new BitmapDrawable(ctx.getResources(), b);
        left.setBounds(0, 0, left.getMinimumWidth(), left.getMinimumHeight());

        tv.setCompoundDrawables(left, null, right, null);

        tv.setPadding(8, 5, 8, 5);
        tv.setText(option.getOpt());
        tv.setTag(option);
        tv.setTextColor(Color.parseColor(textColor));

        if (!optsRoot.isCheckAble()) {
            tv.setOnClickListener(null);
        } else {
            tv.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // In single-choice mode the tapped view is selected and every other child
                    // deselected, each child being redrawn with its position's letter and its
                    // Option updated; in multi-choice mode only the tapped view toggles.
                    if (optsRoot.isRadioButton()) {    // 单选
                        if (!tv.isSelected()) {
                            tv.setSelected(!tv.isSelected() ? true : false);
                        }

                        // 被选中的选项更换图标
                        for (int j = 0; j < optsRoot.getChildCount(); j ++) {
                            View checkView = optsRoot.getChildAt(j);
                            checkView.setSelected(checkView == v ? true : false);

                            // 刷新每个选项的图标
                            onSelected("" + getHumanSingleAnswer(j),
                                    (TextView) checkView);
                        }
                    } else {
                        tv.setSelected(!tv.isSelected() ? true : false);
                    }

                    // 当前选中选项更改图标
                    onSelected(leftText, tv);
                }

                // Redraws the left letter bitmap for the view's current selected state and stores
                // that state in the Option held in the view's tag, which is how the user's answer
                // reaches the Question model; the right-hand drawable is set to null here.
                private void onSelected(String leftText, TextView tv) {
                    Bitmap b = BitmapFactory
                            .decodeResource(ctx.getResources(),
                                    tv.isSelected() ? R.drawable.rush_learn_bg_abc02
                                            : R.drawable.rush_learn_bg_abc01);
                    if (!TextUtils.isEmpty(leftText) && leftText.length() == 1) {
                        b = drawTextAtBitmap(ctx, b, leftText, tv.isSelected());
                    }
                    BitmapDrawable left = new BitmapDrawable(
                            ctx.getResources(), b);
                    left.setBounds(0, 0, left.getMinimumWidth(),
                            left.getMinimumHeight());
                    tv.setCompoundDrawables(left, null, null, null);

                    ((Option) tv.getTag())
                            .setUserSelected(tv.isSelected());
                }
            });
        }
    }

    /**
     * @param bitmap 需要绘制文字的图片
     * @param text 需要绘制的文字
     */
    private Bitmap drawTextAtBitmap(Context ctx,
            Bitmap bitmap, String text, boolean selected) {
        // Copies the background into a new ARGB_8888 bitmap of the same size and draws the letter
        // centred horizontally at x / 2, in a colour that depends on selected.
        int x = bitmap.getWidth();
        int y = bitmap.getHeight();

        Bitmap newbit = Bitmap.createBitmap(x, y, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(newbit);
        TextPaint paint = new TextPaint();
        canvas.drawBitmap(bitmap, 0, 0, paint);

        paint.setColor(Color.parseColor(selected ? "#ffffff" : "#8b8b8b"));
        paint.setAntiAlias(true);
        paint.setTextAlign(Align.CENTER);

        float textSize = CommonUtils.sp2px(ctx, 14f);
        paint.setTextSize(textSize);

        FontMetricsInt fontMetrics = paint.getFontMetricsInt();

        int textCenterWidth = x / 2;
        // The baseline is chosen so the glyph box from top to bottom sits in the middle: with
        // height 60, top -15 and bottom 4, (60 - 4 - 15) / 2 = 20 and 20 + 15 gives baseline 35,
        // so the glyphs span 20 to 39.
        int textCenterHeight = (y - fontMetrics.bottom + fontMetrics.top) / 2
                - fontMetrics.top;

        paint.setTextAlign(Align.CENTER);
        canvas.drawText(text, textCenterWidth, textCenterHeight, paint);

        canvas.save(Canvas.ALL_SAVE_FLAG);
        canvas.restore();

        return newbit;
    }

    /**
     * Holds the answer and analysis TextViews of the question most recently built in checking
     * mode.
     */
    class ViewHolder {

        public TextView tvAnswer;

        public TextView tvAnswerParse;
    }
}
