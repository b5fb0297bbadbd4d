// Stand-in for the app's backend (its MQTT side): a moquette broker on 127.0.0.1 that lets in the
// device codes and tokens BackendState handed out, and records what the app publishes.
package backend;

import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;
import io.moquette.broker.security.PermitAllAuthorizatorPolicy;
import io.moquette.interception.AbstractInterceptHandler;
import io.moquette.interception.messages.InterceptPublishMessage;
import io.netty.buffer.Unpooled;
import io.netty.handler.codec.mqtt.MqttMessageBuilders;
import io.netty.handler.codec.mqtt.MqttQoS;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Properties;

final class MqttBroker {
    private final Server server = new Server();

    MqttBroker(int port, final BackendState state) throws IOException {
        Properties p = new Properties();
        p.setProperty("host", "127.0.0.1");
        p.setProperty("port", String.valueOf(port));
        p.setProperty("websocket_port", "disabled");
        p.setProperty("persistence_enabled", "false");
        p.setProperty("allow_anonymous", "false");
        p.setProperty("netty.mqtt.message_size", "262144");
        AbstractInterceptHandler recorder = new AbstractInterceptHandler() {
            @Override
            public String getID() {
                return "backend-recorder";
            }

            @Override
            public void onSessionLoopError(Throwable error) {
            }

            @Override
            public void onPublish(InterceptPublishMessage msg) {
                state.mqttReceived(msg.getTopicName(), msg.getClientID(), msg.getPayload().toString(StandardCharsets.UTF_8));
                super.onPublish(msg);
            }
        };
        server.startServer(new MemoryConfig(p), Collections.singletonList(recorder), null,
                (clientId, username, password) -> password != null
                        && state.mqttLogin(username, new String(password, StandardCharsets.UTF_8)),
                new PermitAllAuthorizatorPolicy());
    }

    void publish(String topic, String payload) {
        server.internalPublish(MqttMessageBuilders.publish().topicName(topic).retained(false)
                .qos(MqttQoS.AT_LEAST_ONCE).payload(Unpooled.copiedBuffer(payload, StandardCharsets.UTF_8)).build(), "backend");
    }

    void stop() {
        server.stopServer();
    }
}
