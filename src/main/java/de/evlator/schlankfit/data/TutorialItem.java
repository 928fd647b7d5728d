package de.evlator.schlankfit.data;

/** One tutorial page: title, text and its two drawable resource ids. */
public class TutorialItem {

	private final String title;
	private final String text;
	private final int image;
	private final int imageCircle;

	public TutorialItem(String title, String text, int image, int imageCircle) {
		this.title = title;
		this.text = text;
		this.image = image;
		this.imageCircle = imageCircle;
	}

	public String getTitle() {
		return title;
	}

	public String getText() {
		return text;
	}

	public int getImage() {
		return image;
	}

	public int getImageCircle() {
		return imageCircle;
	}
}
