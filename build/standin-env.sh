#!/bin/bash
# Points the servers' fixed host names at this machine for the JVM that runs the app
# (target/hosts, read through -Djdk.net.hosts.file) and makes the key that the stand-in
# servers serve for https, which that JVM trusts (target/stub.jks, -Djavax.net.ssl.trustStore).
# The names point at one loopback address of this checkout's own (STANDIN_IP sets another), so
# that two checkouts can run their stand-ins at once; the stand-ins listen where the names point.
set -e
T=target
IP=${STANDIN_IP:-127.0.$(( $(echo "$PWD" | cksum | cut -d' ' -f1) % 250 + 1 )).1}
HOSTS="api-main.example api-alt.example api-debug.example api.example misc-api.example accounts.example apks.example
 qr.example service.example sub31.backend.example live.logging.example qa.logging.example site.example login.example time-server.example pool.ntp.org"
mkdir -p $T
{ echo "127.0.0.1 localhost"; for h in $HOSTS; do echo "$IP $h"; done; } > $T/hosts
if [ ! -f $T/stub.jks ]; then
  SAN=$(for h in $HOSTS; do printf 'dns:%s,' "$h"; done)
  keytool -genkeypair -keystore $T/stub.jks -storepass stubpass -keypass stubpass -alias stub \
    -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=stand-in" -ext "SAN=${SAN%,}" >/dev/null 2>&1
fi
