#!/usr/bin/env bash
# Makes, once, the key of the feed stand-in (stubs/.../FeedServer.java) for api.clawshorns.com, a
# trust store holding its certificate, and a hosts file that sends that name to this machine.
# Usage: feed-cert.sh <target dir>
set -euo pipefail
feed="$1/feed"
[ -e "$feed/trust.p12" ] && exit 0
mkdir -p "$feed"
keytool -genkeypair -alias feed -keyalg RSA -keysize 2048 -validity 3650 -dname CN=api.clawshorns.com \
  -ext SAN=dns:api.clawshorns.com,dns:localhost -keystore "$feed/feed.p12" -storetype PKCS12 \
  -storepass feedpass -keypass feedpass
keytool -exportcert -alias feed -keystore "$feed/feed.p12" -storepass feedpass -file "$feed/feed.cer"
keytool -importcert -noprompt -alias feed -file "$feed/feed.cer" -keystore "$feed/trust.p12" \
  -storetype PKCS12 -storepass feedpass
printf '127.0.0.1 api.clawshorns.com\n127.0.0.1 localhost\n' > "$feed/hosts"
