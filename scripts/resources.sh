#!/usr/bin/env bash
# Build step run from the pom (generate-sources):
#  1. unpacks every AAR that maven-dependency-plugin copied to target/aar: its classes go on the
#     class path (the test-only ones on the test class path), its res/ goes to aapt;
#  2. runs aapt over src/main/res and the AARs' res: R classes into target/generated-sources/r,
#     the compiled resources into target/resources.ap_;
#  3. writes the test config through which Robolectric finds those resources and the manifest.
set -euo pipefail
framework_res=$1
cd "$(dirname "$0")/.."
top=$(pwd)
target=$top/target
mkdir -p "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r"

res_args=()
packages=()
for aar in "$target"/aar/*.aar; do
    dir=${aar%.aar}
    if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
        rm -rf "$dir" && mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
        case $(basename "$aar") in
            androidx.test*) classes=$target/test-classes ;;
            *) classes=$target/classes ;;
        esac
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -f "$jar" ] && unzip -q -o "$jar" -d "$classes"
        done
    fi
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_args+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done

# The R classes of com.novoda.downloadmanager, com.velterio.flowlayout and com.swiftkey.cornedbeef
# are committed with fixed ids (pinned in res/values/public.xml), so they are not generated here.
extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
    -I "$framework_res" -J "$target/generated-sources/r" -F "$target/resources.ap_" \
    --extra-packages "$extra"
# The committed vn.syvira.tevi.Manifest is the one the code uses.
rm -f "$target/generated-sources/r/vn/syvira/tevi/Manifest.java"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_custom_package=vn.syvira.tevi
PROPS
