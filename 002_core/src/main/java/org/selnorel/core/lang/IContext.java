/*
 * Holds the shared services and settings the server runs with, as one mutable bean whose getters
 * and setters Lombok's @Data generates. The JSON, packet and byte-buffer factories start with
 * default implementations. The setting, session factory, data sources, ID factory, Spring context
 * and dispatcher stay null until something assigns them, which IServer gives IConfig.configContext
 * the chance to do during startup.
 */
package org.selnorel.core.lang;

import cn.hutool.db.nosql.redis.RedisDS;
import cn.hutool.setting.Setting;

import com.mongodb.client.MongoDatabase;

import javax.sql.DataSource;

import lombok.Data;

import org.selnorel.core.context.bytebuf.ArrayByteBuffFactory;
import org.selnorel.core.context.bytebuf.IByteBuffFactory;
import org.selnorel.core.context.id.IDFactory;
import org.selnorel.core.context.json.FastJsonFactory;
import org.selnorel.core.context.json.IJsonFactory;
import org.selnorel.core.context.packet.IPacketFactory;
import org.selnorel.core.context.packet.SimplePacketFactory;
import org.selnorel.core.context.session.ISessionFactory;
import org.springframework.context.ApplicationContext;

/**
 * Description:服务上下文 <br/>
 */
@Data
public final class IContext {

    /**
     * 信息配置
     */
    private Setting setting;

    /**
     * json化类
     */
    private IJsonFactory jsonFactory = new FastJsonFactory();

    /**
     * 数据包处理类
     */
    private IPacketFactory packetFactory = new SimplePacketFactory();

    /**
     * 会话处理类
     */
    private ISessionFactory sessionFactory;

    /**
     * 二进制处理类
     */
    private IByteBuffFactory byteBuffFactory = new ArrayByteBuffFactory();

    /**
     * 关系型数据库
     */
    private DataSource dataSource;

    /**
     * MongoDB
     */
    private MongoDatabase mongoDatabase;

    /**
     * Redis
     */
    private RedisDS redisDS;

    /**
     * ID生成器
     */
    private IDFactory idFactory;

    /**
     * Spring application context for the running server; like the other unset fields it is null
     * unless a config assigns it.
     */
    private ApplicationContext springContext;

    /**
     * 消息调度器
     */
    private Dispatcher dispatcher;

}
