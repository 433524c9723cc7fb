#!/usr/bin/env bash
# Copies the resources to OUT and pins every resource they define to the id that the committed
# R.java gives it, through values/public.xml (ids are also declared, as aapt wants).
# usage: public-res.sh RES_DIR R_JAVA OUT_DIR
set -euo pipefail
res=$1 rjava=$2 out=$3
rm -rf "$out"; mkdir -p "$out"; cp -r "$res"/. "$out"/; mkdir -p "$out/values"
defined=$(mktemp)
# resources defined as files: res/<type>[-qualifiers]/<name>.<ext>
for d in "$res"/*/; do
  t=$(basename "$d"); t=${t%%-*}
  [ "$t" = values ] && continue
  for f in "$d"*; do [ -f "$f" ] && { n=$(basename "$f"); echo "$t ${n%%.*}"; }; done
done >> "$defined"
# resources defined in values files: <tag name="..."> (tag gives the type; <item type="...">)
cat "$res"/values*/*.xml 2>/dev/null | tr '\n' ' ' | grep -oE '<(string|color|dimen|style|bool|integer|attr|drawable|array|string-array|integer-array|plurals|item)( [^>]*)?>' |
  sed -nE 's/^<([a-z-]+)( [^>]*)?>$/\1 \2/p' | while read -r tag attrs; do
    n=$(sed -nE 's/.*name="([^"]*)".*/\1/p' <<<"$attrs"); [ -n "$n" ] || continue
    case $tag in
      string-array|integer-array) tag=array;;
      item) tag=$(sed -nE 's/.*type="([^"]*)".*/\1/p' <<<"$attrs"); [ -n "$tag" ] || continue;;
    esac
    echo "$tag ${n//./_}"
  done >> "$defined"
# the pinned ids of R.java (styleable holds no resources)
awk '
  FNR==NR { have[$1" "$2]=1; next }
  /static final class/ { t=$0; sub(/.*class +/,"",t); sub(/ .*|\{.*/,"",t); next }
  t!="styleable" && /static final int / {
    l=$0; sub(/.*static final int +/,"",l); gsub(/[ ;]/,"",l); split(l,kv,"=")
    if (kv[2] ~ /^0x7f/ && (t=="id" || (t" "kv[1]) in have)) print t, kv[1], kv[2]
  }' "$defined" "$rjava" > "$defined.pinned"
{
  echo '<?xml version="1.0" encoding="utf-8"?>'; echo '<resources>'
  while read -r t n id; do
    [ "$t" = id ] && echo "  <item type=\"id\" name=\"$n\"/>"
    if [ "$t" = style ]; then
      # the style's real name may hold dots where R.java has underscores
      real=$(cat "$res"/values*/*.xml | grep -oE "<style name=\"[^\"]*\"" | sed -E 's/<style name="(.*)"/\1/' | awk -v n="$n" '{m=$0; gsub(/\./,"_",m)} m==n {print; exit}')
      n=${real:-$n}
    fi
    echo "  <public type=\"$t\" name=\"$n\" id=\"$id\"/>"
  done < "$defined.pinned"
  echo '</resources>'
} > "$out/values/public.xml"
rm -f "$defined" "$defined.pinned"
