package com.jalrilio.mdk.uv;

/**
 * The content of a cover: its HTML template and the JSON of its design, bindings and sources.
 */
public class Cover
{
	private final String htmlOfTemplate;
	private final String jsonOfDesign;
	private final String jsonOfBindings;
	private final String jsonOfSources;

	public Cover(final String htmlOfTemplate, final String jsonOfDesign, final String jsonOfBindings, final String jsonOfSources)
	{
		this.htmlOfTemplate = htmlOfTemplate;
		this.jsonOfDesign = jsonOfDesign;
		this.jsonOfBindings = jsonOfBindings;
		this.jsonOfSources = jsonOfSources;
	}

	public String getHtmlOfTemplate()
	{
		return htmlOfTemplate;
	}

	public String getJsonOfDesign()
	{
		return jsonOfDesign;
	}

	public String getJsonOfBindings()
	{
		return jsonOfBindings;
	}

	public String getJsonOfSources()
	{
		return jsonOfSources;
	}
}
