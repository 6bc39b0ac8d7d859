/*
 * Result of an ImageDownloadTask: the inherited result code plus the decoded bitmap, which stays
 * null unless decoding produced one.
 */
package app.media.task;

import android.graphics.Bitmap;

import app.net.NetworkResult;

//----------------------------------------------------------------------------------------------------
//	IMAGE RESPONSE
//----------------------------------------------------------------------------------------------------
public class ImageResponse extends NetworkResult
{
	public Bitmap bitmap = null;

	public ImageResponse()
	{
	}
}
