package de.evlator.schlankfit;

/**
 * The contact page: its title and text from the string resources.
 */
public class ContactFragment extends DummyFragment {

	public ContactFragment() {
	}

	@Override
	protected String getTitle() {
		return getString(R.string.contact);
	}

	@Override
	protected String getText() {
		return getString(R.string.contact_text);
	}
}
