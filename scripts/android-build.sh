#!/usr/bin/env bash
# Maven's generate-sources step (pom.xml): the support library's AAR classes, the database asset,
# R from Debian's aapt and the JNI library sqlitedb. Arguments: JAVA_HOME of the build's JDK.
set -euo pipefail
T=target
mkdir -p $T/classes $T/test-classes $T/tmp-aar $T/assets $T/native $T/generated-sources/r
for a in $T/aar/*.aar; do
  case ${a##*/} in androidx.test.*) out=$T/test-classes;; *) out=$T/classes;; esac
  if unzip -o -q -d $T/tmp-aar "$a" classes.jar 2>/dev/null; then
    unzip -o -q -d $out $T/tmp-aar/classes.jar -x 'META-INF/*' || true  # some AARs hold an empty jar
    rm $T/tmp-aar/classes.jar
  fi
done
rm -f $T/assets/schlankundfit
sqlite3 $T/assets/schlankundfit < src/main/sql/schlankundfit.sql
aapt package -f -m -J $T/generated-sources/r -M src/main/AndroidManifest.xml -S src/main/res -A $T/assets \
  -I /usr/share/android-framework-res/framework-res.apk -F $T/resources.ap_
gcc -shared -fPIC -O2 -Wall -I"$1/include" -I"$1/include/linux" src/main/jni/*.c -o $T/native/libsqlitedb.so -lsqlite3
