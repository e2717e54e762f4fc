#!/usr/bin/env bash
# Unpacks the AARs that Maven fetched into target/aar, puts their classes in target/classes and
# makes R and target/resources.ap_ with Debian's aapt. $1: the android-all jar (its attribute ids).
set -euo pipefail
T=target; mkdir -p $T/classes $T/generated-sources/r
res=(); pkgs=(com.jaltevio.article com.jaltevio.subscription com.jaltevio.sharedui sharing strings podcast)
for aar in $T/aar/*.aar; do
    d=${aar%.aar}
    if [ ! -d "$d" ]; then
        unzip -qo "$aar" -d "$d"
        for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d $T/classes; done
        # aapt v1 reads no aapt2-only syntax
        [ -d "$d/res" ] && find "$d/res" -name '*.xml' -exec sed -i -E \
            -e 's#<id name="([^"]*)"( */>|></id>)#<item type="id" name="\1"/>#g' \
            -e 's#(<attr name="android:[^"]*") format="[^"]*"#\1#g' -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' \
            -e 's#<dimen name="([^"]*)">([0-9.]+)%</dimen>#<item type="dimen" format="fraction" name="\1">\2%</item>#g' {} +
        # <macro> is expanded where it is used
        m=$(sed -n -E 's#.*<macro name="([^"]*)">([^<]*)</macro>.*#s|@macro/\1([^a-z0-9_])|\2\\1|g#p' "$d"/res/values/values.xml 2>/dev/null || true)
        [ -n "$m" ] && find "$d/res" -name '*.xml' -exec sed -i -E -e "$m" -e '/<macro /d' {} +
        find "$d/res" -path '*/layout*' -name '*.xml' -exec sed -i 's#"@id/#"@+id/#g' {} + 2>/dev/null || true
    fi
    [ -d "$d/res" ] && res+=(-S "$d/res")
    [ -s "$d/R.txt" ] && pkgs+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1))
done
# Android 10's framework-res lacks newer public attrs and colours the AARs use: a second -I declares
# them with android-all's ids
x=$T/android-extra; fw=/usr/share/android-framework-res/framework-res.apk
if [ ! -f $x.apk ]; then
    mkdir -p $x/res/values; aapt dump resources $fw | grep -oE 'android:[a-z]+/[A-Za-z0-9_.]+' | sort -u > $x/have
    { echo '<resources>'; for t in attr color dimen; do
        javap -constants -cp "$1" "android.R\$$t" | sed -n -E 's/.* int ([A-Za-z0-9_]+) = ([0-9]+);/\1 \2/p' |
        while read -r n v; do grep -qx "android:$t/$n" $x/have && continue
            case $t in attr) e="<attr name=\"$n\"/>";; color) e="<color name=\"$n\">#000</color>";; *) e="<dimen name=\"$n\">0dp</dimen>";; esac
            printf '<public type="%s" name="%s" id="0x%08x"/>%s\n' $t $n $v "$e"; done
    done; echo '</resources>'; } > $x/res/values/public.xml
    echo '<manifest package="android"/>' > $x/AndroidManifest.xml
    aapt package -f -x -M $x/AndroidManifest.xml -S $x/res -F $x.apk
fi
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml \
    -I $fw -I $x.apk -S src/main/res "${res[@]}" \
    --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -J $T/generated-sources/r -F $T/resources.ap_ \
    2> $T/aapt.log || { cat $T/aapt.log; exit 1; }
