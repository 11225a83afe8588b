/*
 * Exposes four view ids from the generated R class as public int constants for use by other code.
 */
package app.ids;

import cas.happy.birthday.photo.frames.R;

public final class ResourceIds {
	public static final int idFirst = R.id.rcv_my_social_post_first;

	public static final int idSecond = R.id.rcv_my_social_post_second;

	public static final int idThird = R.id.rcv_bottom_social_post_first;

	public static final int idFourth = R.id.rcv_bottom_social_post_second;
}
