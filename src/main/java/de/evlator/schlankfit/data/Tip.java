package de.evlator.schlankfit.data;

/** A tip of the day with its date window ("dd-MM"). */
public class Tip {

	private final String title;
	private final String tip;

	public Tip(String start, String end, String title, String tip, int number) {
		this.title = title;
		this.tip = tip;
	}

	public String getTitle() {
		return title;
	}

	public String getTip() {
		return tip;
	}
}
