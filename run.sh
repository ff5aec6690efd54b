#!/bin/bash
# Starts MusicTrans, building it first when the sources changed: ./run.sh [file.mp3]
set -e
file=()
[[ $# -gt 0 ]] && file=("$(realpath "$1")")
cd "$(dirname "$0")"
if [[ ! -f target/classpath.txt || -n $(find src pom.xml -newer target/classpath.txt -print -quit) ]]; then
	mvn -q -B compile dependency:build-classpath -DincludeScope=runtime -Dmdep.outputFile=target/classpath.txt
fi
exec java ${MUSICTRANS_JAVA_OPTS:-} -Dorg.eclipse.swt.internal.SessionManagerDBus.disable=true \
	-Djava.library.path=target/native -cp "target/classes:$(cat target/classpath.txt)" \
	lorrevel.musictrans.MusicTransDesktop "${file[@]}"
