package de.evlator.schlankfit;

/**
 * The imprint page: its title and text from the string resources.
 */
public class ImprintFragment extends DummyFragment {

	public ImprintFragment() {
	}

	@Override
	protected String getTitle() {
		return getString(R.string.imprint);
	}

	@Override
	protected String getText() {
		return getString(R.string.imprint_text);
	}
}
