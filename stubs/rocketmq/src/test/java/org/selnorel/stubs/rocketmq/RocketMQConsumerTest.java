/*
 * Checks that a fresh RocketMQConsumer's start throws, and that its main prints SampleProducer's
 * three messages in order from LocalRocketMQ, polling captured output for up to a minute before
 * shutting both down.
 */
package org.selnorel.stubs.rocketmq;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import org.apache.rocketmq.client.impl.MQClientManager;
import org.apache.rocketmq.client.impl.consumer.DefaultMQPushConsumerImpl;
import org.apache.rocketmq.client.impl.factory.MQClientInstance;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.selnorel.core.plugin.rocketmq.RocketMQConsumer;

class RocketMQConsumerTest {

	@Test
	void startWithoutGroupOrTopicFails() {
		assertThrows(RuntimeException.class, () -> new RocketMQConsumer().start());
	}

	@Test
	@SuppressWarnings("unchecked")
	void consumerPrintsTheProducedMessagesInOrder(@TempDir File root) throws Exception {
		LocalRocketMQ mq = LocalRocketMQ.start(root);
		PrintStream out = System.out;
		ByteArrayOutputStream captured = new ByteArrayOutputStream();
		try {
			SampleProducer.send("127.0.0.1:" + LocalRocketMQ.NAMESRV_PORT, 3);
			System.setOut(new PrintStream(captured, true, StandardCharsets.UTF_8));
			RocketMQConsumer.main(new String[0]);
			List<String> expected = List.of("1 message 1", "2 message 2", "3 message 3");
			List<String> printed = List.of();
			for (long end = System.currentTimeMillis() + 60_000; !printed.equals(expected) && System.currentTimeMillis() < end; ) {
				Thread.sleep(200);
				printed = captured.toString(StandardCharsets.UTF_8).lines().filter(l -> l.matches("\\d+ message \\d+")).toList();
			}
			assertEquals(expected, printed);
		} finally {
			System.setOut(out);
			// main keeps no handle on its consumer: reach it through the client's instance table.
			Field table = MQClientManager.class.getDeclaredField("factoryTable");
			table.setAccessible(true);
			for (MQClientInstance client : ((Map<String, MQClientInstance>) table.get(MQClientManager.getInstance())).values()) {
				if (client.selectConsumer("defaultGroup") instanceof DefaultMQPushConsumerImpl consumer) {
					consumer.shutdown();
				}
			}
			mq.shutdown();
		}
	}
}
