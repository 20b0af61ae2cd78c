#!/bin/bash
# Makes the backend stand-in's key files once (they are committed): the TLS keystore, its trust store and the RSA pair for data.
set -e
cd "$(dirname "$0")"
HOSTS="api.service.example api.videoservice.example api.feedservice.example api.backend.example api.sample-host.example api.sample.example api.commentsvc.example api.service-host.example api.mediaserver.example api.signin-service.example cdn.media.example localhost"
SAN=$(for h in $HOSTS; do printf 'dns:%s,' "$h"; done)ip:127.0.0.1
rm -f server.p12 truststore.p12
keytool -genkeypair -alias backend -keyalg RSA -keysize 2048 -validity 18250 -dname "CN=api.service.example" \
    -ext "SAN=$SAN" -keystore server.p12 -storetype PKCS12 -storepass changeit -keypass changeit
keytool -exportcert -alias backend -keystore server.p12 -storepass changeit -file /tmp/backend.crt
keytool -J-Dkeystore.pkcs12.certProtectionAlgorithm=NONE -J-Dkeystore.pkcs12.macAlgorithm=NONE -importcert -noprompt -alias backend -file /tmp/backend.crt -keystore truststore.p12 -storetype PKCS12 -storepass changeit
{ echo "# Hosts file of the backend stand-in (-Djdk.net.hosts.file): every host name the app spells -> 127.0.0.1"
  for h in $HOSTS; do echo "127.0.0.1 $h"; done; } > hosts
openssl genpkey -algorithm RSA -pkeyopt rsa_keygen_bits:1024 -out /tmp/backend-rsa.pem
openssl pkcs8 -topk8 -nocrypt -in /tmp/backend-rsa.pem -outform DER | base64 -w0 > private.key
{ echo "# The client side of the backend stand-in: its RSA public key, read by RSAUtils.PUBLIC_KEY (surefire's systemPropertiesFile, the start script)"; printf "rsa.publicKey=%s\n" "$(openssl pkey -in /tmp/backend-rsa.pem -pubout -outform DER | base64 -w0)"; } > client.properties
rm -f /tmp/backend-rsa.pem /tmp/backend.crt
