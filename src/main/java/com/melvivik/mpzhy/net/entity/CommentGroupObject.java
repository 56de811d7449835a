/*
 * Holds one group id, its position and the comments in that group; the list starts out empty.
 */
package com.melvivik.mpzhy.net.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * 评论分组实体,主要用于存储评论
 */
public class CommentGroupObject extends BaseObject {

	private static final long serialVersionUID = 1L;
	
	public int position;
	public String groupid;
	
	public List<CommentObject> commentList = new ArrayList<CommentObject>();
}
