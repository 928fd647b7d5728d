/*
 * Runs one personality test as a swipeable pager with one page per question, a row of dots that
 * tracks the current page, and previous and next controls. Page fragments report each choice
 * through setPos, savePoints, removePoints, saveSelectedLetter and removeSelectedLetter, which
 * keep a running point total, per-option letter counts and the chosen option of each question. The
 * next control, and a drag that ends on the last question without settling, both require a choice
 * on the current page and may first show an info dialog. On the last question they replace this
 * fragment with TestResultFragment. The chosen options and the answered position are written back
 * into the arguments, so a later onCreateView on the same instance restores them.
 */
package de.evlator.schlankfit;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import de.evlator.schlankfit.model.DotAdapter;
import de.evlator.schlankfit.model.TestPagerAdapter;
import de.evlator.schlankfit.ui.dialog.TestQuestionDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TestQuestionsFragment extends Fragment
{

	private TestPagerAdapter adapter;
	/**
	 * Holds counts per option index, so index 0 is letter A; only indices 0 to 4 fit.
	 */
	private int[] selectedLetters = new int[5];
	/**
	 * Holds the chosen option index per question, or -1 where nothing is chosen. It is mirrored
	 * into the arguments under optionsIds.
	 */
	private int[] optionsIds;
	/**
	 * Sum of the points of the currently chosen options: choosing an option adds its points, and
	 * leaving it subtracts them again.
	 */
	private int resultPoints;
	private View.OnClickListener nextClickListener;
	/**
	 * Becomes true at the first letter choice and is never reset. It decides whether showResults
	 * passes selected_letters.
	 */
	private boolean hasLetter = false;
	private DotAdapter dotAdapter = new DotAdapter();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		Bundle bundle = getArguments();

		final String title = bundle.getString("title");
		Map<String, String[]> questions = (LinkedHashMap<String, String[]>) bundle.getSerializable("question");
		final List<String[]> answers = (ArrayList<String[]>) bundle.getSerializable("answers");
		List<String[]> points = (ArrayList<String[]>) bundle.getSerializable("points");
		final Map<String[], String> results = (HashMap<String[], String>) bundle.getSerializable("results");
		// Stays at -1 until setPos has stored a position in the arguments.
		int answeredQuestion = bundle.getInt("answeredQuestion", -1);
		optionsIds = bundle.getIntArray("optionsIds");

		if (optionsIds == null)
		{
			// Filling with -1 means no page matches an option index, so no option starts
			// highlighted.
			optionsIds = new int[questions.size()];
			Arrays.fill(optionsIds, -1);
		}

		View rootView = inflater.inflate(R.layout.fragment_test_questions, container, false);

		TextView titleText = (TextView) rootView.findViewById(R.id.titleText);
		titleText.setText(title);

		final AdapterView<Adapter> dotView = (AdapterView) rootView.findViewById(R.id.testDotty);
		final ViewPager pager = (ViewPager) rootView.findViewById(R.id.testPager);
		adapter = new TestPagerAdapter(getActivity(), getChildFragmentManager());
		dotAdapter = new DotAdapter(questions.size());

		int i = 0;
		for (Map.Entry<String, String[]> entry : questions.entrySet())
		{
			Bundle args = new Bundle();
			args.putInt(TestQuestionsPageFragment.POS, i);
			args.putString(TestQuestionsPageFragment.TITLE, entry.getKey());
			args.putStringArray(TestQuestionsPageFragment.OPTIONS, entry.getValue());
			args.putInt(TestQuestionsPageFragment.SELECTD_OPTION, optionsIds[i]);
			// When the test has no points at all, pages get no POINTS array and count letters
			// instead. Otherwise a points array must exist at every question index.
			if (points.size() > 0)
			{
				args.putStringArray(TestQuestionsPageFragment.POINTS, points.get(i));
			}
			adapter.addPage(TestQuestionsPageFragment.class, args);
			i++;
		}

		adapter.markAnsweredEntry(answeredQuestion);

		float density = getResources().getDisplayMetrics().density;

		dotView.setAdapter( dotAdapter);
		pager.setAdapter(adapter);
		// Sets ten density-independent pixels between pages, converted to pixels with the screen
		// density.
		pager.setPageMargin((int) (10 * density));

		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{
			int dragCurrentPage;
			// A drag starts on the pager's current item, which the buttons change too.
			int dragStartPage;
			int dragLastPage = adapter.getCount() - 1;
			boolean dragQuickIdle;
			boolean dragRunning;
			// Index at which the next control shows results; the drag-end logic compares the start
			// page against it.
			int lastPage = adapter.getRealCount() - 1;

			@Override
			public void onPageSelected(int position)
			{
				dragCurrentPage = position;
				dotView.setSelection(position);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
			{
			}

			@Override
			public void onPageScrollStateChanged(int state)
			{
				// A new drag is recorded only when none is running. dragQuickIdle stays true
				// unless the pager passes through settling before idle, so flinging from page 2 to
				// 3 clears it.
				if (!dragRunning && state == ViewPager.SCROLL_STATE_DRAGGING)
				{
					dragCurrentPage = dragStartPage = pager.getCurrentItem();
					dragQuickIdle = true;
					dragRunning = true;
				}
				else if (dragRunning)
				{
					if (state == ViewPager.SCROLL_STATE_SETTLING)
					{
						dragQuickIdle = false;
					}
					else if (state == ViewPager.SCROLL_STATE_IDLE)
					{
						dragRunning = false;
						testPageEnd(dragQuickIdle);
					}
				}
			}

			/* Handles the end of a drag on the next UI tick by posting it to the pager.
			 */
			private void testPageEnd(boolean quickIdle)
			{
				testPageEnd(quickIdle, false);
			}

			// The first call only posts itself with posted set to true, so the work runs once on a
			// later pass of the UI thread, after the scroll callback has returned.
			private void testPageEnd(final boolean quickIdle, boolean posted)
			{
				if (!posted)
				{
					pager.post(new Runnable()
					{
						public void run()
						{
							testPageEnd(quickIdle, true);
						}
					});
					return;
				}

				dragLastPage = dragCurrentPage;
				TestQuestionsPageFragment fragment = (TestQuestionsPageFragment) adapter.getRegisteredFragment(dragCurrentPage);

				// quick drag on the last question without changing the page
				if (quickIdle && lastPage == dragStartPage && dragStartPage == dragCurrentPage)
				{
					// A quick drag here acts like the next control: it shows an error if nothing
					// is chosen, otherwise the info dialog if any, followed by the results.
					if (fragment.getLastClicked() == null)
					{
						showError();
					}
					else
					{
						if (answers != null)
						{
							showAnswer(answers, pager.getCurrentItem());
						}
						showResults(title, results, pager);
					}
				}
				else if (quickIdle && (adapter.getCount() - 1) == dragStartPage && dragStartPage == dragCurrentPage)
				{
					showError();
				}
				else if (dragStartPage < dragCurrentPage)
				{
					if (answers != null)
					{
						showAnswer(answers, pager.getCurrentItem() - 1);
					}
				}
			}
		});

		View.OnClickListener prevClickListener = new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Stops at the first page instead of asking for index -1.
				if (pager.getCurrentItem() > 0)
				{
					pager.setCurrentItem(pager.getCurrentItem() - 1, true);
				}
			}
		};
		nextClickListener = new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The current page must have a chosen option before the control does anything
				// else.
				TestQuestionsPageFragment fragment = (TestQuestionsPageFragment) adapter.getRegisteredFragment(pager.getCurrentItem());
				if (fragment.getLastClicked() != null)
				{
					if (answers != null)
					{
						showAnswer(answers, pager.getCurrentItem());
					}
					// On the last question the results replace this fragment. On any other page
					// the pager animates forward, after any info dialog has been shown.
					if (pager.getCurrentItem() == adapter.getRealCount() - 1)
					{
						showResults(title, results, pager);
					}
					else
					{
						pager.setCurrentItem(pager.getCurrentItem() + 1, true);
					}
				}
				else
				{
					showError();
				}
			}
		};

		ImageView prevImage = (ImageView) rootView.findViewById(R.id.prevImage);
		prevImage.setOnClickListener(prevClickListener);
		TextView prevText = (TextView) rootView.findViewById(R.id.prevText);
		prevText.setOnClickListener(prevClickListener);

		ImageView nextImage = (ImageView) rootView.findViewById(R.id.nextImage);
		nextImage.setOnClickListener(nextClickListener);
		TextView nextText = (TextView) rootView.findViewById(R.id.nextText);
		nextText.setOnClickListener(nextClickListener);

		// When an answer was recorded, the view reopens on the pager's final item without
		// animation, and the dots are moved to match.
		if (answeredQuestion >= 0)
		{
			pager.setCurrentItem(adapter.getCount() - 1);
			dotView.setSelection(adapter.getCount() - 1);
		}
		else
		{
			dotView.setSelection(0);
		}
		return rootView;
	}

	public void goToNextPage()
	{
		// The listener never reads its view, so null is passed; page fragments call this to
		// advance after a choice.
		nextClickListener.onClick(null);
	}

	private void showAnswer(List<String[]> answers, int index)
	{
		// Each entry holds a title at index 0 and a text at index 1, both from the Info property
		// list, and index is the question position.
		String[] answer = answers.get(index);
		TestQuestionDialog dialog = new TestQuestionDialog(getActivity())
		{
		};
		dialog.setTitle(answer[0]);
		dialog.setMessage(answer[1]);
		dialog.show();
	}

	private void showResults(String title, Map<String[], String> results, ViewPager pager)
	{
		Bundle bundle = new Bundle();
		bundle.putString("title", title);
		bundle.putSerializable("results", (HashMap<String[], String>) results);
		bundle.putInt("points", resultPoints);
		// Letter counts are added only once a letter has been chosen, so a test scored by points
		// sends just the total.
		if (hasLetter)
		{
			bundle.putIntArray("selected_letters", selectedLetters);
		}

		Fragment fragobj = new TestResultFragment();
		fragobj.setArguments(bundle);

		getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragobj).addToBackStack(null).commit();
	}

	private void showError()
	{
		AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
		alertDialog.setMessage(getResources().getString(R.string.not_selected));
		// The button's listener is empty; pressing the button just closes the dialog.
		alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{

			}
		});
		alertDialog.show();
	}

	public void setPos(int pos)
	{
		// The position is stored in the arguments only when markAnsweredEntry returns true.
		if ( adapter.markAnsweredEntry(pos))
		{
			getArguments().putInt("answeredQuestion", pos);

		}
	}

	public void saveSelectedLetter(int pos)
	{
		// Here pos is the chosen option's index, not a question position.
		selectedLetters[pos]++;
		if (!hasLetter)
		{
			hasLetter = true;
		}
	}

	public void removeSelectedLetter(int pos)
	{
		selectedLetters[pos]--;
	}

	public void savePoints(int point, int optionsId, int pos)
	{
		resultPoints += point;
		// Both the option index and the updated array go into the arguments, so the next
		// onCreateView reads the choice back at the start.
		optionsIds[pos] = optionsId;
		getArguments().putIntArray("optionsIds", optionsIds);
	}

	public void removePoints(int point)
	{
		// Callers pass the points of the option being left, which takes that option's share back
		// out of the total.
		resultPoints -= point;
	}
}
