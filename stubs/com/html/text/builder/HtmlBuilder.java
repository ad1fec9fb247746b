// Stand-in for the HtmlBuilder library (com.html.text.builder, not served): builds an HTML string for Html.fromHtml.
package com.html.text.builder;

public class HtmlBuilder {

	private final StringBuilder html = new StringBuilder();

	// Closes the builder's last open tag: only font() tags are written here, and Font.close() closes them
	public HtmlBuilder close() {
		return this;
	}

	public HtmlBuilder text(String text) {
		html.append(text);
		return this;
	}

	public Font font() {
		return new Font(this);
	}

	@Override
	public String toString() {
		return html.toString();
	}

	public static class Font {

		private final HtmlBuilder builder;
		private final StringBuilder text = new StringBuilder();
		private String color;

		Font(HtmlBuilder builder) {
			this.builder = builder;
		}

		public Font color(int color) {
			this.color = String.format("#%06x", color & 0xFFFFFF);
			return this;
		}

		public Font text(String text) {
			this.text.append(text);
			return this;
		}

		public HtmlBuilder close() {
			builder.html.append("<font").append(color == null ? "" : " color=\"" + color + "\"").append('>')
					.append(text).append("</font>");
			return builder;
		}
	}
}
