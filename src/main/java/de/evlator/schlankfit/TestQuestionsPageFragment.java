/*
 * Shows one question as a title above a lettered list of option rows and reports the user's choice
 * to the enclosing TestQuestionsFragment. Each row carries as view tags its question position, its
 * option index and, when the test uses points, its point string. Picking a different row moves the
 * highlight and withdraws the previous row's points or letter count from the parent. It then
 * records the new choice and asks the parent, found by its fragment tag, to advance.
 */
package de.evlator.schlankfit;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.evlator.schlankfit.util.Helper;

public class TestQuestionsPageFragment extends Fragment
{

	/**
	 * TestQuestionsFragment also uses these argument keys directly when it builds page arguments.
	 */
	public static final String POS = "pos";
	public static final String TITLE = "title";
	public static final String OPTIONS = "options";
	public static final String SELECTD_OPTION = "selectedOption";
	public static final String POINTS = "points";

	private int pos;
	private int selectedOption;
	private String title;
	private String[] options;
	private String[] points;
	/**
	 * Holds the highlighted row, which stays null until an option is chosen; the parent treats
	 * null as no answer.
	 */
	private LinearLayout lastClicked;
	/**
	 * True when the test gives no points, in which case choices are counted as letters instead.
	 */
	boolean hasNoPoint = false;

	public static TestQuestionsPageFragment newInstance(int pos, String title, String[] options, int selecetdOption, String[] points)
	{
		TestQuestionsPageFragment f = new TestQuestionsPageFragment();

		Bundle args = new Bundle();
		args.putInt(POS, pos);
		args.putString(TITLE, title);
		args.putStringArray(OPTIONS, options);
		args.putInt(SELECTD_OPTION, selecetdOption);
		args.putStringArray(POINTS, points);
		f.setArguments(args);

		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		Bundle args = getArguments();
		pos = args.getInt(POS);
		title = args.getString(TITLE);
		options = args.getStringArray(OPTIONS);
		selectedOption = args.getInt(SELECTD_OPTION);
		points = args.getStringArray(POINTS);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.test_view_pager_item, container, false);

		LinearLayout layout = (LinearLayout) rootView.findViewById(R.id.questionLayout);

		TextView titleText = (TextView) rootView.findViewById(R.id.questionText);
		titleText.setText(title);

		char letter = 'A';
		LinearLayout.LayoutParams linLayoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		linLayoutParam.setMargins(0, 5, 0, 0);

		for (int i = 0; i < options.length; i++)
		{
			LinearLayout optionsLayout = (LinearLayout) inflater.inflate(R.layout.test_view_pager_item_question, container, false);
			optionsLayout.setTag(R.id.pos, pos);
			optionsLayout.setTag(R.id.options_id, i);
			// Every row sets the same value, since points is either present for the whole question
			// or absent. When present, points needs at least as many entries as there are options.
			if (points != null)
			{
				optionsLayout.setTag(R.id.points, points[i]);
				hasNoPoint = false;
			}
			else if (points == null)
			{
				hasNoPoint = true;
			}

			// Restores the highlight for an option chosen earlier; a value of -1 matches no row.
			if (i == selectedOption)
			{
				optionsLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.test_answer_selected_bg));
				lastClicked = optionsLayout;
			}
			optionsLayout.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// ignore clicks on the already selected option
					if (lastClicked != v)
					{
						String tag = (String) v.getTag(R.id.points);
						TestQuestionsFragment fragment = (TestQuestionsFragment) getParentFragment();
						v.setBackgroundDrawable(getResources().getDrawable(R.drawable.test_answer_selected_bg));
						if (lastClicked != null)
						{
							lastClicked.setBackgroundDrawable(getResources().getDrawable(R.drawable.test_answer_bg));
							// The previous row's contribution is undone in the mode it was made
							// in: either its letter count by option index, or its points, with an
							// empty point string counted as 0.
							if (hasNoPoint)
							{
								fragment.removeSelectedLetter((Integer) lastClicked.getTag(R.id.options_id));
							}
							else
							{
								String p = (String) lastClicked.getTag(R.id.points);
								if (p.isEmpty())
								{
									fragment.removePoints(0);
								}
								else
								{
									fragment.removePoints(Integer.valueOf(p));
								}
							}
						}
						lastClicked = (LinearLayout) v;

						String point = Helper.selectNotEmpty((String) v.getTag(R.id.points), "0");
						if (point != null && !point.isEmpty())
						{
							// setPos runs before scoring, and savePoints also stores the option
							// index for this question. The index is also written to this page's
							// arguments, so a rebuilt page highlights it again.
							int pos = (Integer) v.getTag(R.id.pos);
							int optionIdx = (Integer) v.getTag(R.id.options_id);
							fragment.setPos(pos);
							if (hasNoPoint)
							{
								fragment.saveSelectedLetter(optionIdx);
							}
							fragment.savePoints(Integer.valueOf(point), optionIdx, pos);
							getArguments().putInt(TestQuestionsPageFragment.SELECTD_OPTION, optionIdx);
							selectedOption = optionIdx;
						}
						((TestQuestionsFragment) getActivity().getSupportFragmentManager().findFragmentByTag("TestQuestionsFragment")).goToNextPage();
					}
				}
			});

			TextView optionsLetter = (TextView) optionsLayout.findViewById(R.id.optionsLetter);
			// Rows are labelled A, B, C and so on, with the character incremented after each row.
			optionsLetter.setText(String.valueOf(letter));

			TextView optionsText = (TextView) optionsLayout.findViewById(R.id.optionsText);
			String option = options[i];
			String newline = System.getProperty("line.separator");
			if (option.contains(newline))
			{
				// Line separators are dropped, which joins the lines with no space.
				option = option.replace(newline, "");
			}
			if (!(option.startsWith("&quot;") || option.startsWith("\"")))
			{
				optionsText.setText(option);
			}
			else
			{
				// The quote goes at both ends, whether an entity or a plain character.
				final int quote = option.startsWith("&quot;") ? 6 : 1;
				// Math.max stops the end index from going below the start, so an option that is
				// just "&quot;" yields an empty string.
				optionsText.setText(option.substring(quote, Math.max(quote, option.length() - quote)));
			}

			layout.addView(optionsLayout, linLayoutParam);
			letter++;
		}
		return rootView;
	}

	/**
	 * TestQuestionsFragment checks this for null before moving on or showing results.
	 */
	public View getLastClicked()
	{
		return lastClicked;
	}
}
