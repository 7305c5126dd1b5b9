#!/usr/bin/env bash
# Android build steps Maven has no plugin for here: unpacks the AARs that copy-dependencies put in target/aars,
# puts their classes on the class path (target/classes), makes R and the resource apk that Robolectric loads
# with Debian's aapt, and makes the TLS keystore of the stand-in server (stubs/) and a trust store holding its
# certificate.
set -euo pipefail
cd "$(dirname "$0")/.."
pass=$1 t=target
mkdir -p $t/classes $t/aar $t/generated-sources/r
res=() pkgs=()
for a in $t/aars/*.aar; do
  d=$t/aar/$(basename "$a" .aar)
  if [ ! -d "$d" ]; then
    unzip -qo "$a" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do if [ -f "$j" ]; then unzip -qo "$j" -d $t/classes; fi; done
    # Debian's aapt does not read the <id name="x"/> shorthand.
    if [ -d "$d/res" ]; then
      grep -rl '<id name=' "$d/res" | xargs -r sed -i 's/<id name="\([^"]*\)"[^>]*\/>/<item type="id" name="\1"\/>/g' || true
    fi
  fi
  if [ -d "$d/res" ]; then res+=(-S "$d/res"); fi
  if [ -s "$d/R.txt" ]; then pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"); fi
done
aapt package -f -m -J $t/generated-sources/r -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  --auto-add-overlay --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -I /usr/share/android-framework-res/framework-res.apk -F $t/resources.ap_
if [ ! -f $t/stub-truststore.jks ]; then
  keytool -genkeypair -keystore $t/stub-keystore.jks -storepass "$pass" -keypass "$pass" -alias stub -keyalg RSA \
    -dname CN=localhost -ext san=ip:127.0.0.1,dns:localhost -validity 3650
  keytool -exportcert -keystore $t/stub-keystore.jks -storepass "$pass" -alias stub -file $t/stub.cer
  keytool -importcert -noprompt -keystore $t/stub-truststore.jks -storepass "$pass" -alias stub -file $t/stub.cer
fi
