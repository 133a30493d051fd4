package in.uncod.android.bypass;

import android.text.Html;

import org.commonmark.parser.Parser;
import org.commonmark.renderer.html.HtmlRenderer;

/**
 * Stand-in for the Bypass markdown library (served by no registry): commonmark turns the markdown
 * into HTML, and android.text.Html turns that into styled text.
 */
public class Bypass {
	private final Parser parser = Parser.builder().build();
	private final HtmlRenderer renderer = HtmlRenderer.builder().build();

	public CharSequence markdownToSpannable(String markdown) {
		return Html.fromHtml(this.renderer.render(this.parser.parse(markdown)));
	}
}
