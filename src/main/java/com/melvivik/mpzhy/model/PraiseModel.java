/*
 * Persisted row of the local_Praise table, mapped by the ab ORM annotations: an integer _id key
 * column plus one ids string column, which the constructor sets.
 */
package com.melvivik.mpzhy.model;

import com.ab.db.orm.annotation.Column;
import com.ab.db.orm.annotation.Id;
import com.ab.db.orm.annotation.Table;

@Table(name = "local_Praise")
public class PraiseModel {

	@Id
	@Column(name = "_id")
	private int _id;
	@Column(name = "ids")
	private String ids;

	public PraiseModel(String ids){
		this.ids = ids;
	} 
	
	
	
	public int get_id() {
		return _id;
	}



	public void set_id(int _id) {
		this._id = _id;
	}



	public String getIds() {
		return ids;
	}



	public void setIds(String ids) {
		this.ids = ids;
	}



	
}
