package com.sylefen.manager.exam.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.sylefen.manager.activity.R;
import com.sylefen.manager.exam.ExamConstants;

/**
 * The study home's exam page: a row of type buttons, and under it the ExamListFragment of the
 * chosen type, placed through the activity's fragment manager (support-v4 r7 has no child one).
 */
public class ExamFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.exam_fragment, container, false);
		RadioGroup rgExamType = (RadioGroup) view.findViewById(R.id.rg_exam_type);
		rgExamType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// The buttons stand in the order of ExamConstants.Type.
				ExamConstants.Type type = ExamConstants.Type.values()[group.indexOfChild(group.findViewById(checkedId))];
				getActivity().getSupportFragmentManager().beginTransaction()
						.replace(R.id.fl_exam_list, new ExamListFragment(type)).commit();
			}
		});
		rgExamType.check(R.id.rb_exam);
		return view;
	}
}
