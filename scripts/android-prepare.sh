#!/usr/bin/env bash
# android-prepare.sh <project basedir> <build dir>
# Run by Maven (exec-maven-plugin, phase generate-sources) after dependency:build-classpath (phase initialize) wrote
#   target/aar/main.txt, target/aar/test.txt  (':'-separated paths of the resolved .aar files, Maven dependency order)
#   target/aar/android-all.txt                (path of org.robolectric:android-all)
# It
#  1. unzips every AAR to target/aar/{main,test}/NNN-<name>/ and patches aapt2-only syntax in their res/;
#  2. extracts each AAR's classes.jar (+ libs/*.jar) into target/classes (main) / target/test-classes (test-only AARs);
#  3. builds target/android/framework-extras/android-extras.apk: placeholders, at their real public ids, for the
#     android.R entries that android-all (API 35) has and Debian's framework-res.apk (API 29) lacks (android:lStar, ...);
#  4. runs aapt (v1): app res + main AARs' res -> target/generated-sources/r/<app pkg>/R.java, target/android/R.txt,
#     target/android/resources.ap_ (binary resources + manifest that Robolectric loads);
#  5. writes an R.java for every AAR package holding only the symbols in that AAR's R.txt, with the app's ids.
# Needs (Debian): aapt android-framework-res unzip; perl and javap (JDK) are there anyway.
set -euo pipefail
BASE=$1; OUT=$2
FRAMEWORK=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
need() { echo "android-prepare.sh: $1 - run: apt-get install -y aapt android-framework-res unzip" >&2; exit 1; }
for tool in aapt unzip perl javap; do command -v $tool >/dev/null || need "'$tool' not found"; done
[ -f "$FRAMEWORK" ] || need "$FRAMEWORK not found"
AAR=$OUT/aar; AND=$OUT/android; GEN=$OUT/generated-sources/r

# ---- 1 + 2: unpack AARs, classes onto the class path ------------------------------------------------------------
patch_res() {  # make AAR resources (compiled by AGP's aapt2) acceptable to aapt v1
  local res=$1
  # <id name="x"/> -> <item type="id" name="x"/>; no format= on references to android: attrs inside declare-styleable;
  # <dimen name="x">30%</dimen> -> fraction-valued dimen item
  find "$res" -path '*/values*' -name '*.xml' -exec sed -i -E \
    -e 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
    -e 's#<attr format="[^"]*" name="(android:[^"]+)"#<attr name="\1"#g' \
    -e 's#<attr name="(android:[^"]+)" format="[^"]*"#<attr name="\1"#g' \
    -e 's#<dimen name="([^"]+)">([-0-9.]+%p?)</dimen>#<item name="\1" type="dimen" format="fraction">\2</item>#g' {} +
  # forward references to ids that are defined further down the same file
  find "$res" -name '*.xml' ! -path '*/values*' -exec sed -i -e 's#"@id/#"@+id/#g' {} +
  # <macro name="m">value</macro> (material >= 1.9): inline every @macro/m, drop the definitions
  if grep -rqs '<macro ' "$res"; then
    find "$res" -name '*.xml' -print0 | xargs -0 perl -e '
      my %m; my @f = @ARGV;
      for my $f (@f) { open my $h, "<", $f or die; local $/; my $s = <$h>;
        while ($s =~ m{<macro\s+name="([^"]+)"\s*>(.*?)</macro>}gs) { $m{$1} = $2 } }
      for my $f (@f) { open my $h, "<", $f or die; local $/; my $s = <$h>; close $h; my $o = $s;
        1 while $s =~ s{\@macro/([A-Za-z0-9_.]+)}{exists $m{$1} ? $m{$1} : die "unknown macro $1 in $f\n"}ge;
        $s =~ s{[ \t]*<macro\s+name="[^"]+"\s*>.*?</macro>\s*}{}gs;
        if ($s ne $o) { open my $w, ">", $f or die; print $w $s; close $w } }'
  fi
}
unpack() {  # $1 = main|test, $2 = class output dir
  local list=$AAR/$1.txt dest=$AAR/$1 i=0 aar d jar
  rm -rf "$dest"; mkdir -p "$dest" "$2"
  [ -f "$list" ] || { echo "android-prepare.sh: $list missing (run through mvn)" >&2; exit 1; }
  while IFS= read -r aar; do
    [ -n "$aar" ] || continue
    i=$((i+1)); d=$dest/$(printf %03d $i)-$(basename "$aar" .aar)
    unzip -q -o "$aar" -d "$d"
    [ -d "$d/res" ] && patch_res "$d/res"
    for jar in "$d/classes.jar" "$d"/libs/*.jar; do
      if [ -f "$jar" ]; then unzip -q -o "$jar" -d "$2"; fi
    done
  done < <(tr ':' '\n' < "$list"; echo)
}
unpack main "$OUT/classes"
unpack test "$OUT/test-classes"

# ---- 3: framework extras (API 30..35 ids that framework-res.apk lacks) -------------------------------------------
ANDROID_ALL=$(tr -d '\n' < "$AAR/android-all.txt")
EXTRAS=$AND/framework-extras
if [ ! -f "$EXTRAS/android-extras.apk" ] || [ "$(cat "$EXTRAS/source" 2>/dev/null)" != "$ANDROID_ALL" ]; then
  rm -rf "$EXTRAS"; mkdir -p "$EXTRAS/classes" "$EXTRAS/res/values"
  (cd "$EXTRAS/classes" && unzip -q -o "$ANDROID_ALL" 'android/R$*.class')
  aapt dump resources "$FRAMEWORK" | sed -n 's/.*spec resource 0x01[0-9a-f]* android:\([a-z]*\)\/\([^:]*\):.*/\1 \2/p' > "$EXTRAS/fw-names.txt"
  javap -constants -p "$EXTRAS"/classes/android/R\$*.class | awk -v fwnames="$EXTRAS/fw-names.txt" '
    BEGIN { while ((getline l < fwnames) > 0) { split(l, a, " "); have[a[1] "/" a[2]] = 1 } print "<resources>" }
    /^public final class android\.R\$/ { t = $4; sub(/^android\.R\$/, "", t); sub(/\{$/, "", t); next }
    /public static final int / && $NF ~ /^-?[0-9]+;$/ {
      n = $5; v = $NF; sub(/;$/, "", v); v = v + 0; if (v < 0) v += 4294967296
      if (t == "styleable") next
      if (t == "style") gsub(/_/, ".", n)
      if ((t "/" n) in have) next
      if      (t == "attr")     print "  <attr name=\"" n "\" format=\"reference|string|color|dimension|boolean|integer|float|fraction\"/>"
      else if (t == "color")    print "  <color name=\"" n "\">#00000000</color>"
      else if (t == "dimen")    print "  <dimen name=\"" n "\">0dp</dimen>"
      else if (t == "string")   print "  <string name=\"" n "\">" n "</string>"
      else if (t == "style")    print "  <style name=\"" n "\"/>"
      else if (t == "integer")  print "  <integer name=\"" n "\">0</integer>"
      else if (t == "bool")     print "  <bool name=\"" n "\">false</bool>"
      else if (t == "id")       print "  <item type=\"id\" name=\"" n "\"/>"
      else if (t == "drawable") print "  <drawable name=\"" n "\">#00000000</drawable>"
      else if (t == "array")    print "  <array name=\"" n "\"/>"
      else next
      printf("  <public type=\"%s\" name=\"%s\" id=\"0x%08x\"/>\n", t, n, v)
    }
    END { print "</resources>" }' > "$EXTRAS/res/values/extras.xml"
  echo '<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>' > "$EXTRAS/AndroidManifest.xml"
  aapt package -f -x -M "$EXTRAS/AndroidManifest.xml" -S "$EXTRAS/res" -F "$EXTRAS/android-extras.apk"
  echo "$ANDROID_ALL" > "$EXTRAS/source"
fi

# ---- 4: aapt ------------------------------------------------------------------------------------------------------
rm -rf "$GEN"; mkdir -p "$GEN" "$AND"
args=(package -f -m --auto-add-overlay
      -M "$BASE/src/main/AndroidManifest.xml" -I "$FRAMEWORK" -I "$EXTRAS/android-extras.apk"
      -J "$GEN" --output-text-symbols "$AND" -F "$AND/resources.ap_" -S "$BASE/src/main/res")
[ -d "$BASE/src/main/assets" ] && args+=(-A "$BASE/src/main/assets")
for d in "$AAR"/main/*/; do
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then args+=(-S "${d%/}/res"); fi
done
printf '%q ' aapt "${args[@]}" > "$AND/aapt-command.txt"
# aapt warns about ids that live in the extras package (sparse type tables, "Package not found for resource
# #01010647" for android:lStar in color XML); the ids are still written correctly: drop those lines
# (pipefail: an aapt failure still fails the script)
aapt "${args[@]}" 2>&1 | { grep -v -E 'ResourceType W .*(entry count inconsistent|is beyond type entryCount|is larger than entry count)|^warning: Package not found for resource #0101' || true; }

# ---- 5: one R class per AAR package, only that AAR's symbols (like AGP's non-namespaced R classes) ----------------
# Symbols in an AAR's R.txt that the merged resources lack (stale ones from older versions of its deps, e.g.
# material 1.4.0 lists appcompat 1.1.0's abc_ic_star_black_16dp) are left out and listed in stale-symbols.txt.
APP_PKG=$(tr '\n' ' ' < "$BASE/src/main/AndroidManifest.xml" | sed -n 's/.*<manifest[^>]*package="\([^"]*\)".*/\1/p')
rm -rf "$AND/r-txt" "$AND/stale-symbols.txt"; mkdir -p "$AND/r-txt"
for d in "$AAR"/main/*/; do
  pkg=$(tr '\n' ' ' < "$d/AndroidManifest.xml" | sed -n 's/.*<manifest[^>]*package="\([^"]*\)".*/\1/p')
  if [ -n "$pkg" ] && [ "$pkg" != "$APP_PKG" ] && [ -s "$d/R.txt" ]; then cat "$d/R.txt" >> "$AND/r-txt/$pkg"; fi
done
for lib in "$AND"/r-txt/*; do
  [ -f "$lib" ] || continue
  pkg=$(basename "$lib"); mkdir -p "$GEN/${pkg//.//}"
  awk -v pkg="$pkg" -v stale="$AND/stale-symbols.txt" '
    NR == FNR { k = $2 " " $3; app[k] = $0; next }       # app R.txt: "int attr x 0x7f..", "int[] styleable X { .. }"
    { k = $2 " " $3; if (k in seen) next; seen[k] = 1
      if (!(k in app)) { print pkg ": " $0 >> stale; next }
      if (!($2 in body)) order[++nt] = $2; body[$2] = body[$2] decl(app[k]) }
    function decl(l,   f) { split(l, f, " ")
      if (f[1] == "int[]") return "    public static final int[] " f[3] " = " substr(l, index(l, "{")) ";\n"
      return "    public static final int " f[3] " = " f[4] ";\n" }
    END {
      print "/* generated by android-prepare.sh from the AAR R.txt + app R.txt */\npackage " pkg ";\n\npublic final class R {"
      for (i = 1; i <= nt; i++) printf("  public static final class %s {\n%s  }\n", order[i], body[order[i]])
      print "}"
    }' "$AND/R.txt" "$lib" > "$GEN/${pkg//.//}/R.java"
done

# ---- 6: the app's R under every project package whose files use a bare R (one resource table, same ids) -----------
for pkg in $(grep -v '^#' "$BASE/scripts/r-packages.txt"); do
  mkdir -p "$GEN/${pkg//.//}"
  sed "s/^package $APP_PKG;/package $pkg;/" "$GEN/${APP_PKG//.//}/R.java" > "$GEN/${pkg//.//}/R.java"
done
