#!/usr/bin/env bash
# Maven runs this at generate-sources, after copy-dependencies has put the AARs in target/aar:
# it unpacks their classes onto the class path (main ones into target/classes, test ones into
# target/aar-test-classes) and compiles the app's and the AARs' resources with aapt into
# target/resources.ap_ and one R class a package, all sharing the apk's ids.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
rm -rf $T/aar-x $T/generated-sources/r
mkdir -p $T/aar-x $T/classes $T/aar-test-classes $T/generated-sources/r
res=()
pkgs=com.rentavan.japantv
for aar in $T/aar/main/*.aar $T/aar/test/*.aar; do
    # the test folder holds the main AARs too
    [[ $aar == */test/* && -f $T/aar/main/$(basename "$aar") ]] && continue
    d=$T/aar-x/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$d"
    out=$T/classes
    [[ $aar == */test/* ]] && out=$T/aar-test-classes
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d $out
    done
    [[ $aar == */test/* ]] && continue
    if [ -d "$d/res" ]; then
        # aapt2's <id name="x"/> is <item type="id" name="x"/> to aapt
        find "$d/res" -path '*/values*/*.xml' -exec sed -i 's#<id name="\([^"]*\)"\s*/>#<item type="id" name="\1"/>#g' {} +
        res+=(-S "$d/res")
    fi
    pkgs+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J $T/generated-sources/r -F $T/resources.ap_ --extra-packages "$pkgs"
