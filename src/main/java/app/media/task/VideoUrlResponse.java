/*
 * Result of a VideoUrlTask: the requested media id and recording flag set at construction, plus
 * the URLs, name and job state parsed from the reply.
 */
package app.media.task;

import app.net.NetworkResult;

//----------------------------------------------------------------------------------------------------
//	VIDEO URL RESPONSE
//----------------------------------------------------------------------------------------------------
public class VideoUrlResponse extends NetworkResult
{
	public String streamingUrl = null;
	public String downloadUrl = null;
	public String mediaId = null;
	public String mediaName = null;
	/**
	 * True only when the JobStatus reads COMPLETE.
	 */
	public Boolean complete = false;
	public boolean crVideo = false;

	public VideoUrlResponse(String mediaId, boolean isCrVideo)
	{	//Cache query details
		this.mediaId = mediaId;
		this.crVideo = isCrVideo;
	}
}
