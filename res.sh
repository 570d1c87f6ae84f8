#!/bin/sh
# Unpacks the AARs, makes R for the app and every library package, and packs the resources for Robolectric.
# $1: the build directory (default target).
set -e
T=$(mkdir -p "${1:-target}" && cd "${1:-target}" && pwd)
for f in $T/aars/*.aar; do d=$T/aar/$(basename $f .aar); mkdir -p $d; (cd $d && jar xf $f); done
find $T/aar -path '*/res/values*' -name '*.xml' -exec sed -i -E 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g; s#<attr format="[^"]*" name="(android:[^"]+)"#<attr name="\1"#g' {} +
pk=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $T/aar/*/AndroidManifest.xml | sort -u | tr '\n' ':')
S=$(for d in $T/aar/*/res; do [ -n "$(ls $d 2>/dev/null)" ] && printf ' -S %s' $d; done)
mkdir -p $T/generated-sources/r
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res -A src/main/assets $S -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r -F $T/resources.ap_ --extra-packages ${pk}com.golfgenius.android.golf_canada
mkdir -p $T/classes; for j in $T/aar/*/classes.jar $T/aar/*/libs/*.jar; do [ -f $j ] && (cd $T/classes && jar xf $j); done; true
# test-only AARs (androidx.test): their classes go on the test side alone
mkdir -p $T/test-classes; for f in $T/test-aars/*.aar; do [ -f $T/aars/$(basename $f) ] || (d=$T/test-aar/$(basename $f .aar); mkdir -p $d && cd $d && jar xf $f classes.jar && cd $T/test-classes && jar xf $d/classes.jar); done; true
