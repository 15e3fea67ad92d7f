package org.selnorel.stubs.rocketmq;

import cn.hutool.log.Log;

import java.nio.charset.StandardCharsets;

import org.apache.rocketmq.client.producer.DefaultMQProducer;
import org.apache.rocketmq.client.producer.SendResult;
import org.apache.rocketmq.common.message.Message;

/**
 * A sample producer for RocketMQConsumer: sends a few messages (default 3, or the count given as the
 * first argument) to topic Demo on localhost:9876, each with an orderId user property, all to the
 * first queue so that their order holds, then shuts down.
 */
public class SampleProducer {

	public static void send(String namesrvAddr, int count) throws Exception {
		DefaultMQProducer producer = new DefaultMQProducer("sampleProducerGroup");
		producer.setNamesrvAddr(namesrvAddr);
		producer.start();
		try {
			for (int i = 1; i <= count; i++) {
				Message msg = new Message("Demo", ("message " + i).getBytes(StandardCharsets.UTF_8));
				msg.putUserProperty("orderId", String.valueOf(i));
				SendResult result = producer.send(msg, (queues, m, arg) -> queues.get(0), null);
				Log.get().info("sent orderId {}: {}", i, result.getSendStatus());
			}
		} finally {
			producer.shutdown();
		}
	}

	public static void main(String[] args) throws Exception {
		send("localhost:" + LocalRocketMQ.NAMESRV_PORT, args.length > 0 ? Integer.parseInt(args[0]) : 3);
	}
}
