/*
 * Shows three expandable introduction sections, each with a title, body text and arrow icon filled
 * from string resources. Clicking a section's header view toggles its body between VISIBLE and
 * GONE and swaps the arrow, up while expanded and down while collapsed. The sections are
 * independent, so any number can be open at once. Their starting state comes from the layout.
 */
package com.sylefen.manager.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class IntroduceActivity extends BaseActivity
{

	/**
	 * Title, content, arrow and clickable header views for sections 1 to 3; each listener below
	 * only touches the views carrying its own number.
	 */
	private TextView sys_intro_manager_title1;
	private TextView sys_intro_manager_title2;
	private TextView sys_intro_manager_title3;
	private TextView sys_intro_manager_content1;
	private TextView sys_intro_manager_content2;
	private TextView sys_intro_manager_content3;
	private ImageView arrow_icon1;
	private ImageView arrow_icon2;
	private ImageView arrow_icon3;
	private View sys_intro_item1;
	private View sys_intro_item2;
	private View sys_intro_item3;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.system_introduce);

		sys_intro_manager_title1 = (TextView) findViewById(R.id.sys_intro_manager_title1);
		sys_intro_manager_title2 = (TextView) findViewById(R.id.sys_intro_manager_title2);
		sys_intro_manager_title3 = (TextView) findViewById(R.id.sys_intro_manager_title3);

		sys_intro_manager_content1 = (TextView) findViewById(R.id.sys_intro_manager_content1);
		sys_intro_manager_content2 = (TextView) findViewById(R.id.sys_intro_manager_content2);
		sys_intro_manager_content3 = (TextView) findViewById(R.id.sys_intro_manager_content3);

		arrow_icon1 = (ImageView) findViewById(R.id.arrow_icon1);
		arrow_icon2 = (ImageView) findViewById(R.id.arrow_icon2);
		arrow_icon3 = (ImageView) findViewById(R.id.arrow_icon3);

		sys_intro_item1 = findViewById(R.id.sys_intro_item1);
		sys_intro_item2 = findViewById(R.id.sys_intro_item2);
		sys_intro_item3 = findViewById(R.id.sys_intro_item3);

		sys_intro_manager_title1.setText(R.string.sys_intro_title1);
		sys_intro_manager_title2.setText(R.string.sys_intro_title2);
		sys_intro_manager_title3.setText(R.string.sys_intro_title3);

		sys_intro_manager_content1.setText(R.string.sys_intro_content1);
		sys_intro_manager_content2.setText(R.string.sys_intro_content2);
		sys_intro_manager_content3.setText(R.string.sys_intro_content3);

		sys_intro_item1.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// GONE is used rather than INVISIBLE, so a collapsed body takes no space and the
				// sections below move up.
				if (sys_intro_manager_content1.getVisibility() == View.VISIBLE)
				{
					arrow_icon1.setBackgroundResource(R.drawable.icon_tap_down);
					sys_intro_manager_content1.setVisibility(View.GONE);
				}
				else
				{
					sys_intro_manager_content1.setVisibility(View.VISIBLE);
					arrow_icon1.setBackgroundResource(R.drawable.icon_tap_up);
				}
			}

		});

		sys_intro_item2.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Same toggle as section 1; setting the arrow before or after the visibility gives
				// the same result.
				if (sys_intro_manager_content2.getVisibility() == View.VISIBLE)
				{
					arrow_icon2.setBackgroundResource(R.drawable.icon_tap_down);
					sys_intro_manager_content2.setVisibility(View.GONE);
				}
				else
				{
					arrow_icon2.setBackgroundResource(R.drawable.icon_tap_up);
					sys_intro_manager_content2.setVisibility(View.VISIBLE);
				}
			}

		});

		sys_intro_item3.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Same toggle for section 3, keyed on its own content view's current visibility.
				if (sys_intro_manager_content3.getVisibility() == View.VISIBLE)
				{
					arrow_icon3.setBackgroundResource(R.drawable.icon_tap_down);
					sys_intro_manager_content3.setVisibility(View.GONE);
				}
				else
				{
					arrow_icon3.setBackgroundResource(R.drawable.icon_tap_up);
					sys_intro_manager_content3.setVisibility(View.VISIBLE);
				}
			}

		});

	}

	/**
	 * Back button handler bound from the layout; it simply closes this screen.
	 */
	public void fanhui(View view)
	{
		finish();
	}

}
