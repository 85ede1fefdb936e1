/*
 * Holds the code and message parsed from a music device's JSON reply. parser turns a body string
 * into an instance and maps any unreadable part to a default instead of throwing: -1 for the code
 * and null for the message.
 */
package com.braverex.command.home.helper;

import java.lang.reflect.Constructor;
import java.text.ParseException;

import org.json.JSONObject;

public class MusicResponse
{
	public static final int SUCCESS_RESPONSE = 200;
	private int code;
	private String message;

	/**
	 * Builds a T by reflection through its public constructor taking one String; throws if T has
	 * none or that constructor fails.
	 */
	public static <T> T parseObjectFromString(String _string, Class<T> _classType) throws Exception
	{
		Constructor<T> constructor;
		T result = null;
		constructor = _classType.getConstructor(String.class);
		result = constructor.newInstance( _string);
		return result;
	}

	public static MusicResponse parser(final String _bodyString)
	{
		if (_bodyString == null || _bodyString.isEmpty())
		{
			return null;
		}
		JSONObject signObjectJSON = null;
		try
		{
			parseObjectFromString(_bodyString, String.class);
		}
		catch (final ParseException pe)
		{

			return null;
		}
		catch (final Exception ex)
		{
			ex.printStackTrace();
		}
		int resultCode = -1;
		String resultMessage = null;
		try
		{
			// If the body is not valid JSON the object stays null, and both reads below then throw
			// and are caught, giving code -1 and message null.
			signObjectJSON = new JSONObject(_bodyString);
		}
		catch (final java.lang.NumberFormatException numberFormatException)
		{
		}
		catch (final java.lang.Throwable ex)
		{
		}

		try
		{
			// The code is read through toString and then parsed, so both 200 and "200" give 200,
			// while a non-numeric value gives -1.
			resultCode = Integer.parseInt(signObjectJSON.get("code")
					.toString());
		}
		catch (final Exception ex)
		{
		}

		try
		{
			resultMessage = signObjectJSON.get("message").toString();
		}
		catch (final Exception ex)
		{
		}

		final MusicResponse responseResult = new MusicResponse(resultCode, resultMessage);
		return responseResult;
	}

	public int code()
	{
		return code;
	}

	public String message()
	{
		return message;
	}

	public MusicResponse(int resposneCode, String message)
	{
		this.code = resposneCode;
		this.message = message;
	}

	/**
	 * Formats as MusicResponse [code=200, message=ok].
	 */
	@Override
	public String toString()
	{
		final StringBuilder sb = new StringBuilder();
		sb.append(getClass().getSimpleName()).append(" [");
		sb.append("code").append("=").append(code).append(", ");
		sb.append("message").append("=").append(message);
		sb.append("]");
		return sb.toString();
	}

}
