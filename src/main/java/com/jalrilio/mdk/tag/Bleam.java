package com.jalrilio.mdk.tag;

/**
 * A detected bleam: its ubcode and its homographies in the normalized image and view.
 */
public class Bleam implements Tag
{
	private final int id;
	private final String ubcode;
	private final double[] hImageToBleam;
	private final double[] hBleamToView;

	public Bleam(final int id, final String ubcode, final double[] hImageToBleam, final double[] hBleamToView)
	{
		this.id = id;
		this.ubcode = ubcode;
		this.hImageToBleam = hImageToBleam;
		this.hBleamToView = hBleamToView;
	}

	public String getUbcode()
	{
		return ubcode;
	}

	public double[] getHomographyInNormalizedImage()
	{
		return hImageToBleam;
	}

	public double[] getHomographyInNormalizedView()
	{
		return hBleamToView;
	}
}
