#!/usr/bin/env bash
# Build step called by the pom (antrun): unpacks the AARs that Maven copied, puts the classes of every unpacked AAR on the class paths and makes R and the
# resource package (target/resources.ap_) with Debian's aapt, linked against its framework-res.apk.
set -euo pipefail
target=$1
aars=$target/aars
mkdir -p "$target/classes" "$target/test-classes" "$target/generated-sources/r"
res=()
pkgs=com.tencent.rtc:com.valrivel.lib_bt:com.valrivel.mediapicker:com.valrivel.lib_keyboard
for a in "$aars"/*.aar; do
    d=${a%.aar}/
    [ -d "$d" ] || unzip -qo "$a" -d "$d"
    out=$target/classes
    case "$d" in */androidx.test*) out=$target/test-classes ;; esac
    stamp=$d.unzipped
    if [ ! -f "$stamp" ]; then
        for j in "$d"classes.jar "$d"libs/*.jar; do
            [ -f "$j" ] || continue
            unzip -qo "$j" -d "$out" -x 'META-INF/*' || [ $? -eq 11 ]  # 11: the jar holds nothing else
        done
        touch "$stamp"
    fi
    [ "$out" = "$target/classes" ] || continue
    if [ -n "$(ls -A "${d}res" 2>/dev/null)" ]; then
        res+=(-S "${d}res")
    fi
    pkg=$(grep -o 'package="[^"]*"' "${d}AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    [ -n "$pkg" ] && pkgs=$pkgs:$pkg
done
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" "${assets[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages "$pkgs" \
    -J "$target/generated-sources/r" -F "$target/resources.ap_"
