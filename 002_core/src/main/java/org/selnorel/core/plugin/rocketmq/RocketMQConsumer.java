/*
 * Runs an ordered RocketMQ push consumer that prints each message's orderId user property and body
 * to standard output. The connection fields have no setters, so within this class only main fills
 * them before calling start. start builds the consumer, subscribes, registers the listener and
 * starts it, turning any failure into a RuntimeException. stop shuts down the consumer that start
 * created, so start must run first.
 */
package org.selnorel.core.plugin.rocketmq;

import cn.hutool.log.Log;

import java.util.List;

import org.apache.rocketmq.client.consumer.DefaultMQPushConsumer;
import org.apache.rocketmq.client.consumer.listener.ConsumeOrderlyContext;
import org.apache.rocketmq.client.consumer.listener.ConsumeOrderlyStatus;
import org.apache.rocketmq.client.consumer.listener.MessageListenerOrderly;
import org.apache.rocketmq.common.consumer.ConsumeFromWhere;
import org.apache.rocketmq.common.message.MessageExt;

public class RocketMQConsumer {
	private String namesrvAddr = null;
	private String groupName = null;
	private String consumerTopic = null;
	private String consumerTag = null;

	private DefaultMQPushConsumer consumer;

	public void start() {
		try {
			consumer = new DefaultMQPushConsumer(groupName);
			consumer.setNamesrvAddr(namesrvAddr);
			// A group with no stored offset begins at the oldest retained message instead of only
			// new ones.
			consumer.setConsumeFromWhere(ConsumeFromWhere.CONSUME_FROM_FIRST_OFFSET);
			consumer.subscribe(consumerTopic, consumerTag);
			consumer.registerMessageListener(
					new MessageListenerOrderly() {
						public ConsumeOrderlyStatus consumeMessage(List<MessageExt> msgs, ConsumeOrderlyContext context) {
							// With auto-commit on, returning SUCCESS advances the queue's consumed
							// offset.
							context.setAutoCommit(true);
							for (MessageExt msg : msgs) {
								// The body is turned into text with the platform default charset.
								System.out.println(msg.getUserProperty("orderId") + " " + new String(msg.getBody()));
							}
							return ConsumeOrderlyStatus.SUCCESS;
						}
						
					});
			consumer.start();
			Log.get().info("启动成功");
		} catch (Exception e) {
			throw new RuntimeException("启动失败", e);
		}
	}

	public void stop() {
		consumer.shutdown();
	}

	public static void main(String[] args) {
		RocketMQConsumer consumer = new RocketMQConsumer();
		consumer.consumerTag = "*";
		consumer.namesrvAddr = "localhost:9876";
		consumer.consumerTopic = "Demo";
		consumer.groupName = "defaultGroup";
		consumer.start();
	}
}
