#!/bin/bash
# Starts the translation program from the project root. The online translation service is the
# stand-in in stubs/standin, started here on the loopback address and stopped when the program ends.
set -e
cd "$(dirname "$0")"
[ -f target/translation.jar ] || mvn -q -B -DskipTests package
port=${STANDIN_PORT:-18080}
keystore=target/standin-keystore.p12
java -cp "target/translation.jar:target/lib/*" standin.TranslationServiceStandIn "$port" "$keystore" &
standin=$!
trap 'kill $standin 2>/dev/null' EXIT
for i in $(seq 1 300); do
  (exec 3<>/dev/tcp/127.0.0.1/$port) 2>/dev/null && break
  sleep 0.1
done
java -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort="$port" \
     -Dhttps.proxyHost=127.0.0.1 -Dhttps.proxyPort="$port" \
     -Djavax.net.ssl.trustStore="$keystore" -Djavax.net.ssl.trustStorePassword=changeit \
     -jar target/translation.jar
