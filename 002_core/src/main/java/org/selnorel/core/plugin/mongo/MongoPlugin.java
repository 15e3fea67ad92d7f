/*
 * Opens a MongoDB data source from the "plugins.mongo" settings map and hands out the database
 * named by that map's "name" key. start must run before getMongoDatabase, and stop closes every
 * data source MongoFactory holds.
 */
package org.selnorel.core.plugin.mongo;

import cn.hutool.core.map.MapUtil;
import cn.hutool.db.nosql.mongo.MongoDS;
import cn.hutool.db.nosql.mongo.MongoFactory;
import cn.hutool.setting.Setting;

import com.mongodb.client.MongoDatabase;

import java.util.Map;

import org.selnorel.core.lang.AbstractPlugin;
import org.selnorel.core.lang.IServer;

public class MongoPlugin extends AbstractPlugin {
	private MongoDS mongoDS=null;
	private String name;
	
	@Override
	public boolean start() {
		Map<String, String> mongo=IServer.me().getContext().getSetting().getMap("plugins.mongo");
		Setting setting=new Setting();
		// Each entry is copied as text into a Hutool Setting, which is the form MongoFactory.getDS
		// accepts.
		mongo.forEach((k,v)->{
			setting.put(k.toString(), v.toString());
		});
		mongoDS=MongoFactory.getDS(setting);
		name=MapUtil.getStr(mongo, "name");
		return true;
	}

	@Override
	public boolean stop() {
		// The data source is cached by MongoFactory; closing it there lets the next start open a new one.
		MongoFactory.closeAll();
		return true;
	}
	
	public MongoDatabase getMongoDatabase() {
		return mongoDS.getDb(name);
	}
}
