#!/usr/bin/env bash
# Runs the sample EasyPayTest against the gateway stand-in (stubs/) on a free local port: builds
# what it needs, starts the stand-in, makes a notification with it, runs the sample with its log
# folder under 001_common/target/sample-logs, and stops the stand-in.
set -euo pipefail
cd "$(dirname "$0")"
mvn -q -B -Dstyle.color=never -DskipTests -pl 001_common,stubs -am package \
  org.apache.maven.plugins:maven-dependency-plugin:3.8.1:build-classpath -Dmdep.outputFile=target/classpath.txt
STUB_CP="stubs/target/classes:$(cat stubs/target/classpath.txt)"
SAMPLE_CP="001_common/target/classes:$(cat 001_common/target/classpath.txt)"

exec 3< <(exec java -cp "$STUB_CP" com.zendero.stubs.GatewayStandIn serve 0 stubs/keys)
STAND_IN=$!
trap 'kill $STAND_IN 2>/dev/null || true' EXIT
read -r PORT <&3
echo "gateway stand-in listening on 127.0.0.1:$PORT"

NOTI=$(java -cp "$STUB_CP" com.zendero.stubs.GatewayStandIn noti stubs/keys \
  res_cd=0000 res_msg=정상 order_no=O1234567890 amount=1004)
java --add-exports java.base/sun.net.www.protocol.http=ALL-UNNAMED -cp "$SAMPLE_CP" \
  EasyPayTest 127.0.0.1 "$PORT" stubs/keys 001_common/target/sample-logs "$NOTI"
