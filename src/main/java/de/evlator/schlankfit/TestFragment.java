/*
 * Builds the personality test menu from two bundled property lists: a list of info entries, each
 * with a title and a text, and an array of tests. Each test becomes a clickable text row followed
 * by a one-pixel divider. Each row carries its parsed questions, points, results and, when needed,
 * the info entries as view tags. Clicking a row copies those tags into the arguments of a new
 * TestQuestionsFragment and swaps it into the content frame under a tag that the page fragments
 * look up later. Once the rows are built, an ad view may be inserted into the list.
 */
package de.evlator.schlankfit;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.PropertyListFormatException;
import com.dd.plist.PropertyListParser;

import de.evlator.schlankfit.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class TestFragment extends AdFragment
{

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View rootView = inflater.inflate(R.layout.fragment_personality_test, container, false);

		TextView titleText = (TextView) rootView.findViewById(R.id.titleText);
		titleText.setText(R.string.test);

		setAds(Application.AD_VIEWS.AD_VIEW_PERS_TEST);
		setAdContainer(rootView, R.id.ad_container_top, R.id.ad_container_bottom, R.id.scroll_container);

		LinearLayout layout = (LinearLayout) rootView.findViewById(R.id.personalityTestMenu);
		// Every test row shares these layout params, which give each row a 20-pixel margin on all
		// sides.
		LinearLayout.LayoutParams linLayoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		linLayoutParam.setMargins(20, 20, 20, 20);

		// One listener serves all rows and reads everything from the clicked view's tags. A row
		// without an answers tag therefore passes null for the answers, and TestQuestionsFragment
		// checks for null before it shows an answer dialog.
		View.OnClickListener onClickListener = new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Bundle bundle = new Bundle();
				bundle.putString("title", ((TextView) v).getText().toString());
				bundle.putSerializable("question", (LinkedHashMap<String, String[]>) v.getTag(R.id.questions));
				bundle.putSerializable("answers", (ArrayList<String[]>) v.getTag(R.id.answers));
				bundle.putSerializable("points", (ArrayList<String[]>) v.getTag(R.id.points));
				bundle.putSerializable("results", (HashMap<String[], String>) v.getTag(R.id.results));

				Fragment fragobj = new TestQuestionsFragment();
				fragobj.setArguments(bundle);

				// TestQuestionsPageFragment passes the tag "TestQuestionsFragment" to
				// findFragmentByTag to reach this fragment and advance it. addToBackStack lets the
				// back button return to this menu.
				getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragobj, "TestQuestionsFragment").addToBackStack(null).commit();

			}
		};

		try (InputStream extraInfo = getResources().openRawResource(R.raw.personality_test_extra_info);
				InputStream tests = getResources().openRawResource(R.raw.personality_test))
		{
			NSDictionary extraInfoRoot = (NSDictionary) PropertyListParser.parse(extraInfo);

			// Each Info entry becomes a two-element array of Title and Text. TestQuestionsFragment
			// indexes this list by question position, and every test that gets the list shares the
			// same instance.
			List<String[]> answers = new ArrayList<String[]>();
			NSArray array = (NSArray) extraInfoRoot.get("Info");
			for (int i = 0; i < array.count(); i++)
			{
				NSDictionary dic = (NSDictionary) array.objectAtIndex(i);
				String[] answer = {dic.objectForKey("Title").toString(), dic.objectForKey("Text").toString() };
				answers.add(answer);
			}
			NSArray root = (NSArray) PropertyListParser.parse(tests);

			// This flag is set when any Answers entry of the current test has a non-empty Detail,
			// and it is cleared after tagging, so it applies to one test at a time.
			boolean hasExtraInfo = false;
			for (int i = 0; i < root.count(); i++)
			{
				NSDictionary rootDict = (NSDictionary) root.objectAtIndex(i);
				String title = rootDict.objectForKey("title").toString();

				TextView textView = new TextView(getActivity());
				textView.setTextSize(17);
				textView.setText(title);

				String[] keys;
				NSDictionary questionsDict = (NSDictionary) rootDict.objectForKey("Questions");
				keys = questionsDict.allKeys();

				// The LinkedHashMap keeps questions in the order allKeys returns them, and that
				// order becomes the page order in the pager.
				Map<String, String[]> questions = new LinkedHashMap<String, String[]>();
				for (int j = 0; j < keys.length; j++)
				{
					NSDictionary questionDict = (NSDictionary) questionsDict.objectForKey(keys[j]);
					String questionTitle = questionDict.objectForKey("Title").toString();
					// Drops the quote at both ends, e.g. "\"Why?\"" or "&quot;Why?&quot;" becomes "Why?".
					if (questionTitle.startsWith("&quot;") || questionTitle.startsWith("\""))
					{
						final int quote = questionTitle.startsWith("&quot;") ? 6 : 1;
						// Math.max keeps the end index from falling below the start. A title that
						// is just "\"" gives substring(1, 1), an empty string, instead of
						// throwing.
						questionTitle = questionTitle.substring(quote, Math.max(quote, questionTitle.length() - quote));
					}
					// Line separators are removed rather than replaced, so the separated lines are
					// joined with no space.
					String newline = System.getProperty("line.separator");
					if (questionTitle.contains(newline))
					{
						questionTitle = questionTitle.replace(newline, "");
					}
					NSDictionary optionsDict = (NSDictionary) questionDict.objectForKey("Options");
					String[] optionsKeys = optionsDict.allKeys();
					// Option texts follow the key order from allKeys, and
					// TestQuestionsPageFragment labels them A, B, C in that order.
					String[] options = new String[optionsKeys.length];

					for (int k = 0; k < optionsKeys.length; k++)
					{
						options[k] = optionsDict.objectForKey(optionsKeys[k]).toString();
					}
					questions.put(questionTitle, options);
				}
				NSDictionary answersDict = (NSDictionary) rootDict.objectForKey("Answers");
				keys = answersDict.allKeys();

				// Each Answers entry adds one points array. TestQuestionsFragment pairs the i-th
				// array with the i-th question, and each array holds that question's option points
				// by option index.
				List<String[]> points = new ArrayList<String[]>();
				for (int j = 0; j < keys.length; j++)
				{
					NSDictionary answerDict = (NSDictionary) answersDict.objectForKey(keys[j]);
					if (!(answerDict.objectForKey("Detail").toString().isEmpty()) && !hasExtraInfo)
					{
						hasExtraInfo = true;
					}
					NSDictionary pointsDict = (NSDictionary) answerDict.objectForKey("Points");
					String[] pointsKeys = pointsDict.allKeys();
					String[] pointsArray = new String[pointsKeys.length];

					for (int k = 0; k < pointsKeys.length; k++)
					{
						pointsArray[k] = pointsDict.objectForKey(pointsKeys[k]).toString();
					}
					points.add(pointsArray);
				}

				NSDictionary resultsDict = (NSDictionary) rootDict.objectForKey("Results");
				keys = resultsDict.allKeys();

				Map<String[], String> results = new LinkedHashMap<String[], String>();
				for (int j = 0; j < keys.length; j++)
				{
					// Each result key is split on commas, so a key such as "0,10" becomes the
					// array {"0", "10"}, which maps to its result text.
					results.put(keys[j].split(","), resultsDict.objectForKey(keys[j]).toString());
				}

				textView.setTag(R.id.questions, questions);
				// Only tests with some non-empty Detail get the answers tag. The others leave it
				// unset, so their answers arrive as null.
				if (hasExtraInfo)
				{
					textView.setTag(R.id.answers, answers);
					hasExtraInfo = false;
				}
				textView.setTag(R.id.points, points);
				textView.setTag(R.id.results, results);
				textView.setOnClickListener(onClickListener);
				// Each test adds exactly two children, its row and the divider below it, and the
				// ad check further down relies on that count.
				layout.addView(textView, linLayoutParam);

				View view = new View(getActivity());
				view.setBackgroundResource(R.drawable.nav_divider);
				view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));
				layout.addView(view);

			}
		}
		catch (IOException | PropertyListFormatException | ParseException | ParserConfigurationException | SAXException e)
		{
			Log.e(TestFragment.class, e);
		}

		// Twelve children means at least six tests, since each test adds a row and a divider. The
		// ad then goes at index 12, right after the sixth test's divider, with its own divider at
		// index 13.
		if (layout != null && layout.getChildCount() >= 12)
		{
			ViewGroup v = getAdContainer();
			if (v != null)
			{
				View ad = requestListAdd();
				// Nothing is inserted unless both the container and the ad are non-null.
				if (ad != null)
				{
					v.addView(ad);

					layout.addView(v, 12);

					View view = new View(getActivity());
					view.setBackgroundResource(R.drawable.nav_divider);
					view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));
					layout.addView(view, 13);
				}
			}

		}

		((MainActivity) getActivity()).trackPageView("PersonalityTest", null);

		return rootView;
	}

}
