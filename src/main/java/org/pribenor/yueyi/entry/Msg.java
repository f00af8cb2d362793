/*
 * Plain bean for one consumption comment message, holding its ids, text, type, time, image paths,
 * nickname and user id behind getters and setters.
 */
package org.pribenor.yueyi.entry;

/**
 * 消费评论消息，FinalDb按id保存
 */
public class Msg {
	/**
	 * Storage identity, separate from comment_id; 0 until set.
	 */
	private int id;
	/**
	 * The int references default to 0 when never set.
	 */
	private int comment_id;
	private int reservation_detail_id;
	/**
	 * The String fields stay null until set, so readers should allow for null, for example with
	 * CommonUtils.nullToEmpty.
	 */
	private String comment;
	private String comment_type;
	private String create_time;
	private String head_path;
	private String img_path;
	private String nick_name;
	/**
	 * Kept as a String, unlike the int ids above.
	 */
	private String user_id;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getComment_id() {
		return comment_id;
	}

	public void setComment_id(int comment_id) {
		this.comment_id = comment_id;
	}

	public int getReservation_detail_id() {
		return reservation_detail_id;
	}

	public void setReservation_detail_id(int reservation_detail_id) {
		this.reservation_detail_id = reservation_detail_id;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getComment_type() {
		return comment_type;
	}

	public void setComment_type(String comment_type) {
		this.comment_type = comment_type;
	}

	public String getCreate_time() {
		return create_time;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	public String getHead_path() {
		return head_path;
	}

	public void setHead_path(String head_path) {
		this.head_path = head_path;
	}

	public String getImg_path() {
		return img_path;
	}

	public void setImg_path(String img_path) {
		this.img_path = img_path;
	}

	public String getNick_name() {
		return nick_name;
	}

	public void setNick_name(String nick_name) {
		this.nick_name = nick_name;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}
}
